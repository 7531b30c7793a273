/*
 * Base class for the notifiers. It holds the user service and the bundle name they share, and
 * builds the display name of the user who ran a health check.
 */
package com.torneno.healthcheck.notifications;

import com.torneno.ag.ExtendedUserService;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.suiteapi.personalization.User;
import com.google.common.base.Strings;

import org.apache.log4j.Logger;

public abstract class HealthCheckNotifier {
  private static final Logger LOG = Logger.getLogger(HealthCheckNotifier.class);

  static final String HC_BUNDLE = "health-check.resources";

  private ExtendedUserService extendedUserService;

  HealthCheckNotifier(ExtendedUserService extendedUserService) {
    this.extendedUserService = extendedUserService;
  }

  /**
   * Fetches the runner by username and joins first and last name with one space, skipping an empty
   * part: first "Ana" with an empty last name gives "Ana". When both are empty it logs an error
   * and returns an empty string instead of throwing.
   */
  String buildUserDisplayName(HealthCheck healthCheck) {
    User healthCheckRunBy = extendedUserService.getUser(healthCheck.getRunBy().getUsername());
    if(Strings.isNullOrEmpty(healthCheckRunBy.getFirstName()) && Strings.isNullOrEmpty(healthCheckRunBy.getLastName())){
      LOG.error("Both first name and last name are empty for the health check run by user");
      return "";
    } else if(Strings.isNullOrEmpty(healthCheckRunBy.getFirstName())){
      return healthCheckRunBy.getLastName();
    } else if(Strings.isNullOrEmpty(healthCheckRunBy.getLastName())){
      return healthCheckRunBy.getFirstName();
    } else {
      return healthCheckRunBy.getFirstName() + " " + healthCheckRunBy.getLastName();
    }
  }
}
