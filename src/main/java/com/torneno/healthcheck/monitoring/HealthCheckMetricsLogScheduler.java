/*
 * Writes one health check metrics row at a fixed period to a dedicated log4j logger, filling in
 * the AbstractLogScheduler hooks: the task to run, whether logging is on, and the period. Each run
 * asks the service for fresh stats and logs them as the column list built by HealthCheckMetrics.
 */
package com.torneno.healthcheck.monitoring;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;

import org.apache.log4j.Logger;

public class HealthCheckMetricsLogScheduler extends AbstractLogScheduler {

    private static final Logger HEALTH_CHECK_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.health-check-metrics");
    private HealthCheckMetricsService healthCheckMetricsService;
    private MonitoringConfiguration config;

    public HealthCheckMetricsLogScheduler(
        MonitoringConfiguration config,
        HealthCheckMetricsService healthCheckMetricsService
    ) {
        this.config = config;
        this.healthCheckMetricsService = healthCheckMetricsService;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        return () -> {
            HealthCheckStats healthCheckStats = healthCheckMetricsService.getHealthCheckStats();
            HEALTH_CHECK_METRICS_LOG.info(HealthCheckMetrics.getStatsAsList(healthCheckStats));
        };
    }

    @Override
    protected boolean isLoggingEnabled() {
        // Logging counts as enabled only while this logger accepts INFO, the level the runnable
        // logs at.
        return HEALTH_CHECK_METRICS_LOG.isInfoEnabled();
    }

    @Override
    protected long getLogPeriodMs() {
        return config.getHealthCheckMetricsPeriodMs();
    }
}
