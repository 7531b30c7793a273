// Stand-in for the host platform, not the host: the monitoring settings. The health check metrics
// period is the setting standin.monitoring.health.check.metrics.period.seconds (default 60),
// read on each call.
package com.torneno.common.monitoring;

import com.torneno.suite.cfg.ConfigurationFactory;

public class MonitoringConfiguration {
    public static final String HEALTH_CHECK_METRICS_PERIOD_SETTING = "standin.monitoring.health.check.metrics.period.seconds";
    public static final int DEFAULT_PERIOD_SECONDS = 60;

    public long getHealthCheckMetricsPeriodMs() {
        int seconds = ConfigurationFactory.getIntSetting(HEALTH_CHECK_METRICS_PERIOD_SETTING, DEFAULT_PERIOD_SECONDS);
        return Math.max(1, seconds) * 1000L;
    }
}
