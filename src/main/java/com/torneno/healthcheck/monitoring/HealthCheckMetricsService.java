package com.torneno.healthcheck.monitoring;

/**
 * Defines a service encompassing the configuration information for the health check
 */
public interface HealthCheckMetricsService {

    /**
     * Returns the configuration information for health check
     * @return the stats for health check
     */
    HealthCheckStats getHealthCheckStats();
}
