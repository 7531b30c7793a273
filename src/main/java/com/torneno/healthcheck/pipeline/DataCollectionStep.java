/*
 * Pipeline step that runs every registered collector through a DataCollectionController while a
 * DataCollectionReporter records start, end and counts. Setup stores the collector total on the
 * health check record before collection begins. After collection the record is reloaded, so a
 * cancel requested in the meantime ends the pipeline as CANCELLED. A run in which fewer collectors
 * finish than are registered is flagged as having problems but still counts as success.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.healthcheck.DataCollectionController;
import com.torneno.healthcheck.collectors.Collector;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.reporters.DataCollectionReporter;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;

import org.apache.log4j.Logger;

public class DataCollectionStep extends PipelineStep {
  private static final Logger LOG = Logger.getLogger(DataCollectionStep.class);

  private List<Collector> registeredCollectors;
  private DataCollectionReporter reporter;
  /**
   * When true, execute keeps the reporter given through setReporter instead of building one, so
   * setReporter must be called first.
   */
  private boolean isTest = false;

  public DataCollectionStep(HealthCheckService healthCheckService, List<Collector> registeredCollectors) {
    super(healthCheckService);
    this.registeredCollectors = registeredCollectors;
  }

  @Override
  protected void setUpHealthCheckForExecution(User currentUser) {
    super.setUpHealthCheckForExecution(currentUser);

    runningHealthCheck.setCollectorsTotal((long) registeredCollectors.size());
    healthCheckService.update(runningHealthCheck);
  }

  @Override
  public boolean execute(User runningUser) {
    setUpHealthCheckForExecution(runningUser);
    if (!isTest)
      reporter = new DataCollectionReporter(outputPath, healthCheckService, runningHealthCheck);
    reporter.start();
    reporter.setStart();
    DataCollectionController controller = new DataCollectionController(outputPath, registeredCollectors, healthCheckService,
        runningHealthCheck);
    int numCollectorsRun = controller.run();
    // Reload the stored record because a status change made during collection, such as CANCELLING,
    // is not in the in-memory copy.
    runningHealthCheck = healthCheckService.getLast();

    if (runningHealthCheck.getStatus().equals(HealthCheck.Status.CANCELLING)) {
      // Returning false stops the pipeline thread; on this path the reporter never gets setEnd or
      // end.
      finishHealthCheck(null, HealthCheck.Status.CANCELLED);
      return false;
    }

    int totalNumCollectors = registeredCollectors.size();

    // For example, if 9 of 10 collectors run, problems is set to true, yet the step still records
    // the success metric and returns true.
    if (numCollectorsRun != totalNumCollectors) {
      LOG.error("Problem in data collection controller");
      reporter.setProblemsEncountered(true);
    } else {
      reporter.setProblemsEncountered(false);
    }

    reporter.setNumCollectors(totalNumCollectors);
    reporter.setNumCollectorsRun(numCollectorsRun);

    ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataCollection.success", 1L);

    reporter.setEnd();
    reporter.end();

    return true;
  }

  @Override
  protected HealthCheck.Step getStep() {
    return HealthCheck.Step.DATA_COLLECTION;
  }

  @Override
  ErrorCode getGenericErrorCode() {
    return ErrorCode.DATA_COLLECTION_GENERAL_ERROR;
  }

  void setReporter(DataCollectionReporter reporter) {
    this.reporter = reporter;
  }

  void setIsTest(boolean isTest) {
    this.isTest = isTest;
  }

}
