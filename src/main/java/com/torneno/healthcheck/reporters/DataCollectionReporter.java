/*
 * Reports whole framework runs to hc-data-collection.csv and mirrors collector counts and heap
 * figures onto a HealthCheck entity. Each override calls the base method first and then copies the
 * value onto the entity, which is passed to healthCheckService.update only in setEnd, together
 * with a fresh heartbeat timestamp.
 */
package com.torneno.healthcheck.reporters;

import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;

/**
 * This class can be used to get timing information about a framework
 * run, as well as which collector runs are acting fast/slow.
 */
public class DataCollectionReporter extends AbstractReporter {
  private final HealthCheckService healthCheckService;
  private HealthCheck healthCheck;

  public DataCollectionReporter(String outputDirPath, HealthCheckService healthCheckService, HealthCheck healthCheck) {
    super(outputDirPath);
    this.healthCheckService = healthCheckService;
    this.healthCheck = healthCheck;
  }

  @Override
  public String getOutputFilename() {
    return "hc-data-collection.csv";
  }

  @Override
  public void setEnd() {
    // The base setEnd calls setHeapSizeEnd, which dispatches to the override below, so the end
    // heap value is already on the entity before update runs.
    super.setEnd();
    // Update for heartbeat connection with the backend.
    healthCheck.setHeartBeatTs(System.currentTimeMillis());
    healthCheckService.update(healthCheck);
  }

  @Override
  public void setNumCollectors(int numCollectors) {
    super.setNumCollectors(numCollectors);
    healthCheck.setCollectorsTotal((long)numCollectors);

  }

  @Override
  public void setNumCollectorsRun(int numCollectorsRan) {
    super.setNumCollectorsRun(numCollectorsRan);
    healthCheck.setCollectorsRun((long)numCollectorsRan);
  }

  @Override
  public void setHeapSizeStart(long heapSize) {
    super.setHeapSizeStart(heapSize);
    healthCheck.setHeapSizeStart(heapSize);
  }

  @Override
  public void setHeapSizeEnd(long heapSize) {
    super.setHeapSizeEnd(heapSize);
    healthCheck.setHeapSizeEnd(heapSize);
  }
}
