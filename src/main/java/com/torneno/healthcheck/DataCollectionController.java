/*
 * Runs each registered collector in list order for one health check, feeding per-collector timing
 * and outcome to a CollectorReporter and writing progress (current collector key, count completed,
 * heartbeat) to the HealthCheck record through HealthCheckService. run is the entry point: it
 * opens the reporter, loops setup, collect and teardown for each collector, stops early on
 * cancellation, then closes the reporter and records duration and run-type metrics. startTime,
 * endTime, reporter and isCancelled are set during run and read afterwards by
 * recordCollectionMetrics.
 */
package com.torneno.healthcheck;

import static com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector.recordData;
import static com.torneno.healthcheck.HealthCheckConstants.ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_COLLECTION;
import static com.torneno.healthcheck.HealthCheckConstants.ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_OVERALL_RUN;
import static com.torneno.healthcheck.HealthCheckConstants.CANCELED;
import static com.torneno.healthcheck.HealthCheckConstants.TOTAL_TIME_S;
import static com.torneno.healthcheck.persistence.HealthCheck.Status.CANCELLING;

import com.torneno.healthcheck.collectors.Collector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.collectors.CollectorStatus.Status;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.reporters.CollectorReporter;
import com.torneno.healthcheck.service.HealthCheckService;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.List;

import org.apache.log4j.Logger;

public class DataCollectionController {

  private static final Logger LOG = Logger.getLogger(DataCollectionController.class);
  private static final String SCHEDULED = "scheduledRun";
  private static final String MANUAL = "manuallyStartedRun";

  private final List<Collector> registeredCollectors;
  private final HealthCheckService healthCheckService;
  private final String outputPath;
  private final HealthCheck healthCheck;
  private ZonedDateTime startTime;
  private ZonedDateTime endTime;
  private CollectorReporter reporter;
  /**
   * Set once a cancellation is seen; it suppresses the final status write and adds the cancelled
   * metric.
   */
  private boolean isCancelled = false;

  public DataCollectionController(
      String outputPath,
      List<Collector> registeredCollectors,
      HealthCheckService healthCheckService,
      HealthCheck healthCheck) {
    this.outputPath = outputPath;
    this.registeredCollectors = registeredCollectors;
    this.healthCheckService = healthCheckService;
    this.healthCheck = healthCheck;
  }

  /**
   * Returns the number of collectors whose collect finished without throwing and without
   * cancelling. For example, with three collectors where the second throws, the count goes 1, 1, 2
   * and 2 is returned.
   */
  public int run() {
    LOG.info("Running");
    int numCollectorsRun = 0;
    LOG.info("Found " + registeredCollectors.size() + " collectors to run");
    reporter = new CollectorReporter(outputPath);
    reporter.start();
    startTime = ZonedDateTime.now();
    for (Collector collector : registeredCollectors) {
      String collectorName = collector.getClass().getName();
      CollectorStatus collectorStatus = null;
      LOG.info("Running collector " + collectorName);
      // Publishes the collector about to run with the count completed so far, which also refreshes
      // the heartbeat before a possibly long collect.
      updateStatus(collector.getKey(), numCollectorsRun);
      reporter.setStart();
      reporter.setCollectorName(collectorName);
      boolean problemsEncountered = false;
      try {
        LOG.debug("Running setup");
        collector.setup(outputPath);
        LOG.debug("Running collect");
        collectorStatus = collector.collect();
        // Evaluated as (non-null status reporting CANCELLED) or (latest stored health check is
        // CANCELLING), so a cancel requested elsewhere is noticed after each collect even when the
        // collector itself finished normally.
        if (collectorStatus != null && collectorStatus.getStatus() == Status.CANCELLED || healthCheckService.getLast().getStatus().equals(CANCELLING)) {
          isCancelled = true;
          LOG.info("Health Check Data Collection was cancelled");
          // The break skips finishReporterForCollector, so this collector's metrics are recorded
          // without setEnd or the problems flag; teardown still runs from the finally block.
          reporter.recordCollectorMetrics(collector, collectorStatus);
          break;
        }
        numCollectorsRun++;
      } catch (Throwable t) {
        problemsEncountered = true;
        LOG.error("Problem running collector " + collectorName, t);
      } finally {
        // Teardown runs after success, failure and cancellation alike; its own failure is logged
        // and marks the collector as having problems.
        try {
          LOG.debug("Running teardown");
          collector.teardown();
        } catch (Exception e) {
          problemsEncountered = true;
          LOG.error("Problem running teardown for " + collectorName + ", skipping to next collector", e);
        }
      }
      // collectorStatus belongs to this collector, so if collect throws this passes null.
      finishReporterForCollector(collectorStatus, reporter, collector, problemsEncountered);
    }

    // After a cancel no final update is written here, so the running-collector field keeps its
    // last value.
    updateFinishStatus(numCollectorsRun, isCancelled);
    reporter.end();
    endTime = ZonedDateTime.now();
    // Depends on endTime being set just above; startTime was set before the loop.
    recordCollectionMetrics();
    LOG.info("Done");
    return numCollectorsRun;
  }

  private void updateFinishStatus(int numCollectorsRun, boolean isCancelled) {
    // A null collector key records that no collector is running any more.
    if (!isCancelled) {
      updateStatus(null, numCollectorsRun);
    }
  }

  private void finishReporterForCollector(CollectorStatus collectorStatus, CollectorReporter reporter, Collector collector, boolean problemsEncountered) {
    reporter.setProblemsEncountered(problemsEncountered);
    reporter.setEnd();
    reporter.recordCollectorMetrics(collector, collectorStatus);
  }

  /**
   * Writes progress onto the shared HealthCheck instance and persists it; every call stamps a
   * fresh heartbeat.
   */
  private void updateStatus(String collectorKey, int numCollectorsRun) {
    healthCheck.setRunningCollector(collectorKey);
    healthCheck.setCollectorsRun((long) numCollectorsRun);
    healthCheck.setHeartBeatTs(System.currentTimeMillis());
    healthCheckService.update(healthCheck);
  }

  private void recordCollectionMetrics() {
    // Difference of whole epoch seconds, so sub-second parts are dropped: a start at 100.9 s and
    // an end at 101.1 s gives 1, and a run within one second can give 0.
    Long duration = endTime.getLong(ChronoField.INSTANT_SECONDS) - startTime.getLong(ChronoField.INSTANT_SECONDS);
    recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_COLLECTION + TOTAL_TIME_S, duration);
    // Each run counts once as either scheduled or manual, whatever its outcome.
    if (healthCheck.getIsScheduled()) {
      recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_OVERALL_RUN + SCHEDULED, 1L);
    } else {
      recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_OVERALL_RUN + MANUAL, 1L);
    }
    if (isCancelled) {
      recordData(ADMIN_CONSOLE_HEALTH_CHECK_PERFORMANCE_COLLECTION + CANCELED, 1L);
    }
  }
}
