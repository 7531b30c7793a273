/*
 * Checks forum credentials that arrive in encrypted form. activate decrypts the first argument as
 * the username with the general encryption service and the second as the password with the health
 * check encryption service, then returns the forum integration's boolean result. A null argument
 * becomes an empty string instead of being decrypted.
 */
package com.torneno.healthcheck.reactions;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionService;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.suiteapi.encryption.EncryptionService;

public class HealthCheckCredentialValidationReaction implements ReactionFunction {
  private static final String HEALTH_CHECK_REACTION_KEY = "credential_validation_reaction";

  private final HealthCheckForumIntegration healthCheckForumIntegration;
  private final EncryptionService encryptionService;
  private final HealthCheckEncryptionService healthCheckEncryptionService;

  public HealthCheckCredentialValidationReaction(HealthCheckForumIntegration healthCheckForumIntegration,
                                                 EncryptionService encryptionService,
                                                 HealthCheckEncryptionService healthCheckEncryptionService) {
    this.healthCheckForumIntegration = healthCheckForumIntegration;
    this.encryptionService = encryptionService;
    this.healthCheckEncryptionService = healthCheckEncryptionService;
  }

  public String getKey() {
    return HEALTH_CHECK_REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args) {
    // Requires at least two arguments; fewer throw ArrayIndexOutOfBoundsException.
    String username = decryptUsername(args[0]);
    String password = decryptPassword(args[1]);

    boolean res = healthCheckForumIntegration.hasValidCredentials(username, password);
    return Type.getBooleanValue(res);
  }

  private String decryptUsername(Value arg) {
    if (arg.isNull()) {
      return "";
    }
    // The value must be a String; any other type throws ClassCastException.
    return encryptionService.decryptFromString((String)arg.getValue());
  }

  private String decryptPassword(Value arg) {
    if (arg.isNull()) {
      return "";
    }
    // The password uses a different decryption service from the username, so each must be
    // encrypted with its matching counterpart.
    return healthCheckEncryptionService.decryptFromString((String)arg.getValue());
  }
}
