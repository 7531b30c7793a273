/*
 * While this server's controller reports a run in progress, each tick stamps the latest health
 * check with the tick time as its heartbeat and saves it; ResolveHangingHealthCheckRunTask treats
 * a heartbeat older than ten minutes as a dead run.
 */
package com.torneno.healthcheck.monitorTask;

import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;

public class HeartBeatTask implements MonitorTask {

  private final HealthCheckService healthCheckService;
  private final HealthCheckController healthCheckController;

  HeartBeatTask(HealthCheckService healthCheckService, HealthCheckController healthCheckController) {
    this.healthCheckService = healthCheckService;
    this.healthCheckController = healthCheckController;
  }

  @Override
  public void executeTask(long now) {
    if (healthCheckController.amIRunning()) {
      HealthCheck healthCheck = healthCheckService.getLast();
      healthCheck.setHeartBeatTs(now);
      healthCheckService.update(healthCheck);
    }
  }
}
