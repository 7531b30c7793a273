/*
 * Registers the health check metrics service and its log scheduler as Spring beans. The imported
 * configurations bring into the context the beans these factory methods take as parameters, and
 * Spring resolves those parameters by type. The scheduler bean receives the service bean created
 * here, so the scheduler's stats come from HealthCheckMetricsServiceImpl.
 */
package com.torneno.healthcheck.monitoring;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.common.monitoring.MonitoringSharedSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.HealthCheckConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    MonitoringSharedSpringConfig.class,
    HealthCheckServiceSpringConfig.class,
    SuiteSpringConfig.class,
    AgSpringConfig.class
})
public class HealthCheckMetricsSpringConfig {

    @Bean
    HealthCheckMetricsService healthCheckMetricsService(
            HealthCheckConfiguration healthCheckConfiguration,
            HealthCheckService healthCheckService,
            ExtendedGroupService extendedGroupService) {
        return new HealthCheckMetricsServiceImpl(healthCheckConfiguration, healthCheckService, extendedGroupService);
    }

    @Bean
    HealthCheckMetricsLogScheduler healthCheckMetricsLogScheduler(
        HealthCheckMetricsService healthCheckMetricsService,
        MonitoringConfiguration config
    ) {
        // The constructor takes config first and then the service, which is the reverse of this
        // method's parameter order.
        return new HealthCheckMetricsLogScheduler(
            config,
            healthCheckMetricsService
        );
    }

}
