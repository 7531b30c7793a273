/*
 * Resolves health check runs left unfinished, but only when this server is not running one itself.
 * For a heartbeat step whose heartbeat is over ten minutes old, analysis steps are taken over and
 * continued here, while collection and zipping steps are cancelled. Independently, a run left in
 * data review past a limit is cancelled. Cancellation writes status, end time and statusConstraint
 * back through HealthCheckService.
 */
package com.torneno.healthcheck.monitorTask;

import static com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector.recordData;
import static com.torneno.healthcheck.persistence.HealthCheck.Status.CANCELLED;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.DATA_COLLECTION;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.REQUESTING_ANALYSIS;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.REVIEW_DATA;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.WAITING_ON_ANALYSIS_DATA;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.ZIPPING_COLLECTION;

import com.torneno.expr.server.environment.ServerInsideWebAppDetector;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.apache.log4j.Logger;

public class ResolveHangingHealthCheckRunTask implements MonitorTask {

  private static final Logger LOG = Logger.getLogger(ResolveHangingHealthCheckRunTask.class);
  private static final int MAX_TIME_IN_DATA_REVIEW_MS = 1000 * 60 * 60 * 72;  // 3 days
  public static final int MAX_TIME_IN_DATA_REVIEW_MS_TEST = 1000 * 10;  // 10 seconds
  private static final String EXPIRED = "expired";
  private static final long EXECUTE_WINDOW = 1000 * 60 * 5;
  private static final long TOLERANCE_FACTOR = 2;

  private final HealthCheckService healthCheckService;
  private final HealthCheckController healthCheckController;
  /**
   * Steps judged by heartbeat age; REVIEW_DATA is absent and is handled by elapsed review time
   * instead.
   */
  private final Set<HealthCheck.Step> stepWithHeartBeats = ImmutableSet.of(DATA_COLLECTION, ZIPPING_COLLECTION, REQUESTING_ANALYSIS, WAITING_ON_ANALYSIS_DATA);
  private long maxTimeInDataReview;

  ResolveHangingHealthCheckRunTask(HealthCheckService healthCheckService, HealthCheckController healthCheckController) {
    this.healthCheckService = healthCheckService;
    this.healthCheckController = healthCheckController;
    ServerInsideWebAppDetector serverInsideWebAppDetector = new ServerInsideWebAppDetector();
    // 72 hours, 259,200,000 ms, inside an application server; 10 seconds otherwise.
    this.maxTimeInDataReview = serverInsideWebAppDetector.isWithinApplicationServer() ? MAX_TIME_IN_DATA_REVIEW_MS : MAX_TIME_IN_DATA_REVIEW_MS_TEST;
  }

  @Override
  public void executeTask(long now) {
    if (healthCheckController.amIRunning()) return;
    HealthCheck healthCheck = healthCheckService.getLast();
    if (healthCheck == null) return;
    // Only a run whose statusConstraint is -1 is examined; cancelHealthCheck sets it to the run's
    // id, so a cancelled run is skipped on later ticks.
    if (healthCheck.getStatusConstraint() != -1L) return;
    HealthCheck.Step currentStep = healthCheck.getStep();
    Long lastHeartBeat = healthCheck.getHeartBeatTs();
    if (stepWithHeartBeats.contains(currentStep) && hasDeadHeartbeat(lastHeartBeat, now)) {
      if (currentStep.equals(REQUESTING_ANALYSIS) || currentStep.equals(WAITING_ON_ANALYSIS_DATA)) {
        String hostname = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getHostAndPort().getHost();
        // The heartbeat read above is passed along, and the analysis is resumed only when the
        // service reports that this host's update succeeded.
        boolean successfulUpdate = healthCheckService.updateHeartBeat(healthCheck, lastHeartBeat, hostname);
        if (successfulUpdate) {
          LOG.info("Abandoned Health Check run was picked up by app server: " + hostname + " at " + System.currentTimeMillis());
          healthCheckController.continueAnalysisWithEscalation(currentStep);
        }
      } else {
        LOG.warn("Health Check was cancelled because the app server running it failed to update the status");
        cancelHealthCheck(healthCheck, now);
      }
    }
    // Runs after the heartbeat branch too, but cancelHealthCheck leaves the step unchanged and
    // REVIEW_DATA is not a heartbeat step, so a run cancelled above is not cancelled again here.
    cancelHealthCheckInDataReview(healthCheck, now);
  }

  private boolean hasDeadHeartbeat(Long heartBeat, long now) {
    // The window is 5 min times 2, 600,000 ms: a heartbeat at 1,000,000 is dead at now 1,600,001
    // but not at 1,600,000; a null heartbeat is never dead.
    if (heartBeat != null && heartBeat + EXECUTE_WINDOW * TOLERANCE_FACTOR < now) return true;
    return false;
  }

  private boolean cancelHealthCheckInDataReview(HealthCheck healthCheck, long now) {
    Long dataReviewStartTs = healthCheck.getDataReviewStartTs();
    if (REVIEW_DATA.equals(healthCheck.getStep()) && dataReviewStartTs != null && dataReviewStartTs + maxTimeInDataReview < now) {
      cancelHealthCheck(healthCheck, now);
      LOG.warn("Health Check was cancelled because it has been in the data review step for too long");
      recordData("adminConsole.healthCheck.performance.dataReview." + EXPIRED, 1);
      return true;
    }
    return false;
  }

  private void cancelHealthCheck(HealthCheck healthCheck, long now) {
    // Clearing the heartbeat keeps hasDeadHeartbeat false for this run afterwards, and the
    // statusConstraint set here is what makes executeTask skip it.
    healthCheck.setStatusConstraint(healthCheck.getId());
    healthCheck.setEndTs(now);
    healthCheck.setStatus(CANCELLED);
    healthCheck.setHeartBeatTs(null);
    healthCheckService.update(healthCheck);
  }
}
