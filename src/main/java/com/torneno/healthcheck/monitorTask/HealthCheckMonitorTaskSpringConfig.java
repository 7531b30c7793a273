/*
 * Registers the four monitor tasks as Spring beans, each built through its package-private
 * constructor from service, controller and configuration beans resolved in the context formed with
 * the imported configurations. Bean names come from the method names, so the
 * ResolveHangingHealthCheckRunTask bean is named cancelHangingHealthCheckRunTask and the
 * AutoCloseHealthCheckRun bean closeHangingHealthCheckRunTask.
 */
package com.torneno.healthcheck.monitorTask;

import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.controller.HealthCheckControllerSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.HealthCheckConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({HealthCheckServiceSpringConfig.class, HealthCheckControllerSpringConfig.class, SuiteSpringConfig.class})
public class HealthCheckMonitorTaskSpringConfig {
  @Bean
  HeartBeatTask heartBeatTask(HealthCheckService healthCheckService, HealthCheckController healthCheckController) {
    return new HeartBeatTask(healthCheckService, healthCheckController);
  }

  @Bean
  ResolveHangingHealthCheckRunTask cancelHangingHealthCheckRunTask(HealthCheckService healthCheckService, HealthCheckController healthCheckController) {
    return new ResolveHangingHealthCheckRunTask(healthCheckService, healthCheckController);
  }

  @Bean
  AutoCloseHealthCheckRun closeHangingHealthCheckRunTask(HealthCheckService healthCheckService) {
    return new AutoCloseHealthCheckRun(healthCheckService);
  }

  // CheckScheduleTask keeps schedule state between ticks, so this default singleton bean must be
  // the instance that is run repeatedly.
  @Bean
  CheckScheduleTask checkScheduleTask(HealthCheckController healthCheckController, HealthCheckConfiguration healthCheckConfiguration, HealthCheckService healthCheckService){
    return new CheckScheduleTask(healthCheckController,healthCheckConfiguration, healthCheckService);
  }
}
