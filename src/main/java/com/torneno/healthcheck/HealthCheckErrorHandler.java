/*
 * Turns health-check failures into user-facing text and a finished, failed record. The two message
 * methods build strings from the health-check resource bundle and an error code, using the locale
 * of the current service context. handleError loads the latest health check, marks it FAILED with
 * the code, sends the error email and counts failure metrics according to the step the run had
 * reached. Any exception along the way is logged and swallowed, so the caller is not interrupted.
 */
package com.torneno.healthcheck;

import static com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector.recordData;
import static com.torneno.healthcheck.HealthCheckConstants.ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_ANALYSIS;
import static com.torneno.healthcheck.HealthCheckConstants.ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_COLLECTION;
import static com.torneno.healthcheck.HealthCheckConstants.ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_OVERALL_RUN;
import static com.torneno.healthcheck.HealthCheckConstants.FAILED;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.DATA_COLLECTION;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.REQUESTING_ANALYSIS;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.WAITING_ON_ANALYSIS_DATA;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.ZIPPING_COLLECTION;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.exceptions.AppianErrorCode;
import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.process.design.nodes.WebServiceNodeHelper;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

public class HealthCheckErrorHandler {

  /**
   * The bundle name and the keys below are resolved with the current service context's locale.
   */
  public static final String RESOURCES = "text.java.com.torneno.core.health-check.resources";
  public static final String ADDITIONAL_DETAILS = "label.adminConsole.milestone.errorMessage.additionalDetails";
  public static final String TRY_RUNNING = "label.adminConsole.milestone.errorMessage.tryRunning";
  public static final String USERNAME_SETTINGS = "label.adminConsole.milestone.errorMessage.userNameSettings";
  public static final String PERIOD = "info.adminConsole.healthCheck.period";
  public static final String SPACE = " ";

  private final HealthCheckService healthCheckService;
  private final HealthCheckEmailNotifier healthCheckEmailNotifier;
  private ServiceContextProvider serviceContextProvider;

  public HealthCheckErrorHandler(HealthCheckService healthCheckService, ServiceContextProvider serviceContextProvider, HealthCheckEmailNotifier healthCheckEmailNotifier) {
    this.healthCheckService = healthCheckService;
    this.serviceContextProvider = serviceContextProvider;
    this.healthCheckEmailNotifier = healthCheckEmailNotifier;
  }

  /**
   * A null code yields an empty string rather than an exception.
   */
  public String getErrorMessageWithCode(AppianErrorCode errorCode) {
    if (errorCode == null) {
      return "";
    } else {
      return errorCode.getMessageWithCode(new LocaleFormatter(serviceContextProvider.get().getLocale()));
    }
  }

  /**
   * Without a code only the additional-details text is returned; with a code, the code's localized
   * message is extended according to the code.
   */
  public String getErrorMessageDetails(AppianErrorCode errorCode){
    String additionalDetails = ResourceFromBundleAppianInternal.getInternationalizedValue(RESOURCES, ADDITIONAL_DETAILS, serviceContextProvider.get().getLocale());
    if (errorCode == null) {
      return additionalDetails;
    } else {
      String period = ResourceFromBundleAppianInternal.getInternationalizedValue(RESOURCES, PERIOD, serviceContextProvider.get().getLocale());
      // additionalDetailsWithPeriod ends with the period text, while periodSpace separates the
      // code's message from the text that follows it.
      String additionalDetailsWithPeriod=additionalDetails +period;
      String periodSpace=period+ SPACE;
      String tryRunning = ResourceFromBundleAppianInternal.getInternationalizedValue(RESOURCES, TRY_RUNNING, serviceContextProvider.get().getLocale());
      String userNameSettings = ResourceFromBundleAppianInternal.getInternationalizedValue(RESOURCES, USERNAME_SETTINGS, serviceContextProvider.get().getLocale());
      String errorMessage = errorCode.getMessage(new LocaleFormatter(serviceContextProvider.get().getLocale()));
      // Only the five listed codes keep the code's own message; any other code is replaced
      // entirely by the additional-details text. For example, code 205 yields message + period +
      // space + try-running text, and 204 inserts the username-settings text before the
      // try-running text.
      switch (errorCode.toString()){
        case "APNX-1-4520-203":
          errorMessage = errorMessage + periodSpace+ additionalDetailsWithPeriod;
          break;
        case "APNX-1-4520-204":
          errorMessage = errorMessage + periodSpace+ userNameSettings + SPACE + tryRunning;
          break;
        case "APNX-1-4520-205":
          errorMessage = errorMessage + periodSpace+ tryRunning;
          break;
        case "APNX-1-4520-206":
          errorMessage = errorMessage + periodSpace+ tryRunning + SPACE +additionalDetailsWithPeriod;
          break;
        case "APNX-1-4520-209":
          errorMessage = errorMessage + periodSpace + additionalDetailsWithPeriod;
          break;
        default:
          errorMessage = additionalDetails;
          break;
      }
     return errorMessage;
    }
  }

  /**
   * Steps run in order; if loading or updating the record throws, the email and metrics are
   * skipped and only a log line remains.
   */
  public void handleError(ErrorCode errorCode) {
    try {
      HealthCheck runningHealthCheck = healthCheckService.getLast();
      finishHealthCheck(errorCode, runningHealthCheck);
      healthCheckEmailNotifier.sendEmailError(runningHealthCheck);
      // Reads the step from the object loaded at the start; finishHealthCheck does not change the
      // step.
      recordError(runningHealthCheck.getStep());
    } catch (Exception e) {
      WebServiceNodeHelper.LOG.error("Failed to put finalize health check", e);
    }
  }

  /**
   * Collection steps and analysis steps each add to their own failure counter, any other step adds
   * to neither, and every call raises the overall failure counter.
   */
  private void recordError(HealthCheck.Step step){
    if (step.equals(DATA_COLLECTION) || step.equals(ZIPPING_COLLECTION)){
      recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_COLLECTION + FAILED, 1L);
    } else if (step.equals(REQUESTING_ANALYSIS) || step.equals(WAITING_ON_ANALYSIS_DATA)){
      recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_ANALYSIS + FAILED, 1L);
    }
    recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_OVERALL_RUN + FAILED, 1L);
  }

  /**
   * Sets the end time, FAILED status, a cleared heartbeat, the record's own id as status
   * constraint and the code text, then persists them in one update; a null code stores a null
   * error code.
   */
  private void finishHealthCheck(ErrorCode errorCode, HealthCheck runningHealthCheck) {
    String errorCodeString = errorCode != null ? errorCode.toString() : null;
    runningHealthCheck.setEndTs(System.currentTimeMillis());
    runningHealthCheck.setStatus(HealthCheck.Status.FAILED);
    runningHealthCheck.setHeartBeatTs(null);
    runningHealthCheck.setStatusConstraint(runningHealthCheck.getId());
    runningHealthCheck.setErrorCode(errorCodeString);
    healthCheckService.update(runningHealthCheck);
  }
}
