/*
 * Clears the step of the latest health check once it has stayed in a finished step, viewing the
 * report or downloading the zip, longer than a limit. Each tick reads the record through
 * HealthCheckService and writes it back only when it clears the step. The limit is fixed at
 * construction from whether the process runs inside an application server.
 */
package com.torneno.healthcheck.monitorTask;

import static com.torneno.healthcheck.persistence.HealthCheck.Step.DOWNLOAD_ZIP;
import static com.torneno.healthcheck.persistence.HealthCheck.Step.VIEW_REPORT;

import com.torneno.expr.server.environment.ServerInsideWebAppDetector;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheck.Step;
import com.torneno.healthcheck.service.HealthCheckService;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.log4j.Logger;

public class AutoCloseHealthCheckRun implements MonitorTask {

  public static final int MAX_TIME_IN_LAST_STEP_MS_TEST = 10000;  // 10 seconds for testing
  private static final Logger LOG = Logger.getLogger(AutoCloseHealthCheckRun.class);
  private static final int MAX_TIME_IN_LAST_STEP_MS = 1000 * 60 * 60 * 72;  // 3 days
  private static final Set<Step> completedSteps = Sets.newHashSet(VIEW_REPORT, DOWNLOAD_ZIP);
  private final HealthCheckService healthCheckService;
  private long maxTimeInLastStep;

  AutoCloseHealthCheckRun(HealthCheckService healthCheckService) {
    this.healthCheckService = healthCheckService;
    ServerInsideWebAppDetector serverInsideWebAppDetector = new ServerInsideWebAppDetector();
    // Inside an application server the limit is 72 hours, 259,200,000 ms; otherwise it is 10
    // seconds.
    this.maxTimeInLastStep = serverInsideWebAppDetector.isWithinApplicationServer() ? MAX_TIME_IN_LAST_STEP_MS : MAX_TIME_IN_LAST_STEP_MS_TEST;
  }

  @Override
  public void executeTask(long now) {
    HealthCheck healthCheck = healthCheckService.getLast();
    if (healthCheck == null || !completedSteps.contains(healthCheck.getStep())) return;
    Long lastStepStartTs = healthCheck.getLastStepStartTs();
    // A missing start time leaves the run alone; with a 10 s limit and a start at 1,000, a tick at
    // 11,000 still returns and one at 11,001 clears the step.
    if (lastStepStartTs == null || lastStepStartTs + maxTimeInLastStep >= now) return;
    healthCheck.setStep(null);
    healthCheckService.update(healthCheck);
  }
}
