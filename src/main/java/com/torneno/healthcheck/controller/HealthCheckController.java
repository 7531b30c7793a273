/*
 * Starts and resumes health check runs by choosing an ordered list of pipeline steps and handing
 * it to a HealthCheckPipelineThread. startWithEscalation checks environment, plugin and setup
 * preconditions, then runs start with the admin and primary-locale helper;
 * startScheduledHealthCheck calls start directly. start refuses a second run while the last stored
 * record is RUNNING or CANCELLING, persists a new record, checks forum credentials and launches
 * the thread. The thread field is shared by start, continueAnalysis and amIRunning, and is cleared
 * when a launch fails.
 */
package com.torneno.healthcheck.controller;

import static com.torneno.healthcheck.utils.UserUtils.getCurrentUser;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAsAdminOverrideLocalePropagateException;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.functions.IsHealthCheckPluginInstalled;
import com.torneno.healthcheck.functions.IsInvalidHealthCheckEnvironment;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheck.Step;
import com.torneno.healthcheck.pipeline.HealthCheckPipelineThread;
import com.torneno.healthcheck.pipeline.PipelineStep;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.UserUtils;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class HealthCheckController {
  private static final Logger LOG = Logger.getLogger(HealthCheckController.class);

  private static final int NEGATIVE_ONE = -1;
  /**
   * createHealthCheck stores -1 as the status constraint, and start treats a returned id of -1 as
   * a failed insert.
   */
  private static final long NEGATIVE_ONE_LONG = Long.valueOf(NEGATIVE_ONE);
  private static final String TWO_STEP_RUN = "twoStepRun";
  private static final String THREE_STEP_RUN = "threeStepRun";
  private static final String FOUR_STEP_RUN = "fourStepRun";
  /**
   * Each array is an ordered pipeline for one thread: the first three are full runs chosen by
   * createNewHealthCheckThread, the last two resume at the analysis request or the wait for
   * analysis data.
   */
  private static final HealthCheck.Step[] STEPS_DATA_COLLECTION_ONLY = { Step.DATA_COLLECTION, Step.ZIPPING_COLLECTION, Step.DOWNLOAD_ZIP };
  private static final HealthCheck.Step[] STEPS_DATA_COLLECTION_AND_REQUEST_ANALYSIS = {Step.DATA_COLLECTION, Step.ZIPPING_COLLECTION, Step.REQUESTING_ANALYSIS,
      Step.WAITING_ON_ANALYSIS_DATA, Step.VIEW_REPORT };
  private static final HealthCheck.Step[] STEPS_DATA_COLLECTION_WITH_REVIEW_DATA = { Step.DATA_COLLECTION, Step.ZIPPING_COLLECTION, Step.REVIEW_DATA };
  private static final HealthCheck.Step[] STEPS_REQUEST_ANALYSIS = { Step.REQUESTING_ANALYSIS, Step.WAITING_ON_ANALYSIS_DATA, Step.VIEW_REPORT };
  private static final HealthCheck.Step[] STEPS_WAITING_ON_ANALYSIS = { Step.WAITING_ON_ANALYSIS_DATA, Step.VIEW_REPORT };
  protected final HealthCheckService healthCheckService;
  private final HealthCheckConfiguration healthCheckConfiguration;
  private final HealthCheckForumIntegration healthCheckForumIntegration;
  private final SecurityContextProvider securityContextProvider;
  private final SiteLocaleSettingsProvider localeSettingsProvider;
  /**
   * Passed unchanged to every pipeline thread, which looks up the PipelineStep for each Step in
   * its array.
   */
  private final Map<HealthCheck.Step, PipelineStep> stepMap;
  private final HealthCheckErrorHandler healthCheckErrorHandler;
  /**
   * The most recently assigned pipeline thread, or null before any start or after a failed launch;
   * each start or continue replaces it, so amIRunning only reports on the latest one.
   */
  private HealthCheckPipelineThread thread;

  HealthCheckController(
      HealthCheckService healthCheckService,
      HealthCheckConfiguration healthCheckConfiguration,
      HealthCheckForumIntegration healthCheckForumIntegration,
      SecurityContextProvider securityContextProvider,
      SiteLocaleSettingsProvider localeSettingsProvider,
      Map<Step, PipelineStep> stepMap,
      HealthCheckErrorHandler healthCheckErrorHandler) {
    this.healthCheckService = healthCheckService;
    this.healthCheckConfiguration = healthCheckConfiguration;
    this.healthCheckForumIntegration = healthCheckForumIntegration;
    this.securityContextProvider = securityContextProvider;
    this.localeSettingsProvider = localeSettingsProvider;
    this.stepMap = stepMap;
    this.healthCheckErrorHandler = healthCheckErrorHandler;
  }

  /**
   * The checks run in a fixed order and each throws its own error code instead of returning false.
   * The user is read before the helper call and passed through, so setRunBy records the caller.
   * Any Throwable from start is reported as a general error and returned as false.
   */
  public boolean startWithEscalation(boolean isScheduled) throws AppianRuntimeException {
    User currentUser = UserUtils.getCurrentUser(securityContextProvider);
    if (IsInvalidHealthCheckEnvironment.isInvalidConfiguration()) {
      AppianRuntimeException exception = new AppianRuntimeException(ErrorCode.START_HEALTH_CHECK_BAD_ENVIRONMENT);
      LOG.error("Health Check not run due to Invalid Environment.", exception);
      throw exception;
    }

    if (IsHealthCheckPluginInstalled.isHealthCheckPluginInstalled()) {
      AppianRuntimeException exception = new AppianRuntimeException(ErrorCode.START_HEALTH_CHECK_PLUGIN_INSTALLED);
      LOG.error("Health Check not run due to having the Health Check " + "Plugin installed.", exception);
      throw exception;
    }

    if (healthCheckConfiguration.isFirstTime()) {
      AppianRuntimeException exception = new AppianRuntimeException(ErrorCode.HEALTH_CHECK_SETUP_ERROR);
      LOG.error("Health Check not run due to health check setup not completed.", exception);
      throw exception;
    }
    try {
      Locale primaryLocale = localeSettingsProvider.get().getPrimaryLocale();
      return runAsAdminOverrideLocalePropagateException(primaryLocale, () -> start(isScheduled, currentUser));
    } catch (Throwable e) {
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      LOG.error("Failed to start health check " + errorMessage, e);
      return false;
    }
  }

  /**
   * Skips the precondition checks and the admin and locale helper, and does not catch exceptions
   * from start.
   */
  public boolean startScheduledHealthCheck() {
    return start(true, getCurrentUser(securityContextProvider));
  }

  /**
   * Returns true both when a thread started and when a run was already in progress; false when the
   * insert yields -1, credentials fail or the thread fails to start.
   */
  boolean start(boolean isScheduled, User currentUser) {
    HealthCheck lastHealthCheck = healthCheckService.getLast();
    // A run is already in progress: record that this one was prevented and report success
    if (lastHealthCheck != null && (lastHealthCheck.getStatus() == HealthCheck.Status.RUNNING
        || lastHealthCheck.getStatus() == HealthCheck.Status.CANCELLING)) {
      lastHealthCheck.setPreventedHealthCheckRun(Boolean.TRUE);
      healthCheckService.update(lastHealthCheck);
      return true;
    }

    // The record is created before the credential check, so it already exists when credentials are
    // rejected.
    Long healthCheckId = createHealthCheck(isScheduled, currentUser);
    if (healthCheckId == NEGATIVE_ONE_LONG) {
      return false;
    }

    String username = healthCheckConfiguration.getUsername();
    String password = healthCheckConfiguration.getPassword();
    // Checked on every new run, whatever requestAnalysis decides, so a collection-only run is also
    // refused when this fails.
    boolean hasValidCredentials = healthCheckForumIntegration.hasValidCredentials(username, password);
    HealthCheck newCreatedHealthCheck = healthCheckService.get(healthCheckId);
    // If the reread record is null, the credential result is ignored and the run continues.
    if (newCreatedHealthCheck != null && !hasValidCredentials) {
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_FORUM_CREDENTIALS_ERROR);
      return false;
    }

    return startHealthCheck(currentUser);
  }

  /**
   * Start and heartbeat share one timestamp, and requiresReview is the inverse of auto-approval.
   * The scheduled start time and frequency are set only for scheduled runs and left null
   * otherwise.
   */
  protected Long createHealthCheck(boolean isScheduled, User currentUser) {
    long now = System.currentTimeMillis();
    HealthCheck healthCheck = new HealthCheck.HealthCheckBuilder().setStartTs(now)
        .setStatus(HealthCheck.Status.RUNNING).setRunBy(currentUser).setServerName(getHostName())
        .setStep(Step.DATA_COLLECTION).setStatusConstraint(NEGATIVE_ONE_LONG).setIsScheduled(isScheduled)
        .setRequiresReview(!healthCheckConfiguration.getAutoApprovalEnabled()).setHeartBeatTs(now)
        .setScheduledStartTs(isScheduled ? healthCheckConfiguration.getStartingDateTime().getTime() : null)
        .setScheduledFrequency(isScheduled ? healthCheckConfiguration.getFrequency() : null).build();
    return healthCheckService.create(healthCheck);
  }

  /**
   * With analysis requested and auto-approval on, the run goes through to VIEW_REPORT
   * (threeStepRun). With analysis requested but no auto-approval, it stops at REVIEW_DATA
   * (fourStepRun). Otherwise it ends at DOWNLOAD_ZIP (twoStepRun). Each branch records a count of
   * 1 under its metric before building the thread.
   */
  HealthCheckPipelineThread createNewHealthCheckThread(User currentUser) {
    if (requestAnalysis()) {
      if (healthCheckConfiguration.getAutoApprovalEnabled()) {
        ProductMetricsAggregatedDataCollector
            .recordData("adminConsole.healthCheck.performance.overallRun." + THREE_STEP_RUN, 1);
        return new HealthCheckPipelineThread(STEPS_DATA_COLLECTION_AND_REQUEST_ANALYSIS, stepMap,
            healthCheckErrorHandler, currentUser);
      }
      ProductMetricsAggregatedDataCollector
          .recordData("adminConsole.healthCheck.performance.overallRun." + FOUR_STEP_RUN, 1);
      return new HealthCheckPipelineThread(STEPS_DATA_COLLECTION_WITH_REVIEW_DATA, stepMap,
          healthCheckErrorHandler, currentUser);
    }
    ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.overallRun." + TWO_STEP_RUN, 1);
    return new HealthCheckPipelineThread(STEPS_DATA_COLLECTION_ONLY, stepMap, healthCheckErrorHandler,
        currentUser);
  }

  private boolean startHealthCheck(User currentUser) {
    thread = createNewHealthCheckThread(currentUser);

    return startThread();
  }

  /**
   * Uses the same helper as startWithEscalation but without its precondition checks; the user
   * lookup is inside the try, so its failure also becomes false.
   */
  public boolean continueAnalysisWithEscalation(Step currentAnalysisStep) {
    try {
      User currentUser = UserUtils.getCurrentUser(securityContextProvider);
      Locale primaryLocale = localeSettingsProvider.get().getPrimaryLocale();
      return runAsAdminOverrideLocalePropagateException(primaryLocale, () -> continueAnalysis(currentUser, currentAnalysisStep));
    } catch (Throwable e) {
      String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      LOG.error("Request Analysis Error: " + errorMessage, e);
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      return false;
    }
  }

  /**
   * Only REQUESTING_ANALYSIS and WAITING_ON_ANALYSIS_DATA can resume; any other step, null
   * included, logs a general error and returns false without starting a thread.
   */
  private boolean continueAnalysis(User currentUser, Step currentAnalysisStep) {
    if (Step.REQUESTING_ANALYSIS.equals(currentAnalysisStep)) {
      thread = new HealthCheckPipelineThread(STEPS_REQUEST_ANALYSIS, stepMap, healthCheckErrorHandler,
          currentUser);
    } else if (Step.WAITING_ON_ANALYSIS_DATA.equals(currentAnalysisStep)) {
      thread = new HealthCheckPipelineThread(STEPS_WAITING_ON_ANALYSIS, stepMap, healthCheckErrorHandler,
          currentUser);
    } else {
      String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      LOG.error("Failed to run health check thread: " + errorMessage);
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      // Drops any earlier thread so that amIRunning reports false after this failure.
      disableFutureHeartBeat();
      return false;
    }

    return startThread();
  }

  /**
   * Any Exception from start is logged and reported under the general error code, and the thread
   * reference is cleared.
   */
  private boolean startThread() {
    try {
      thread.start();
    } catch (Exception e) {
      String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      LOG.error("Failed to run health check thread: " + errorMessage, e);
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_GENERAL_ERROR);
      disableFutureHeartBeat();
      return false;
    }

    return true;
  }

  /**
   * Example: upload on with an empty password gives false, so a collection-only run is chosen.
   */
  private boolean requestAnalysis() {
    return healthCheckConfiguration.isAutomaticUploadEnabled() && !Strings.isNullOrEmpty(healthCheckConfiguration.getUsername())
        && !Strings.isNullOrEmpty(healthCheckConfiguration.getPassword());
  }

  private String getHostName() {
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getHostAndPort().getHost();
  }

  private void disableFutureHeartBeat() {
    thread = null;
  }

  /**
   * False whenever thread is null, which is the case before the first start and after a failed
   * launch.
   */
  public boolean amIRunning() {
    return (thread != null && thread.isAlive() && thread.isRunning());
  }

}
