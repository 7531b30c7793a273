// Stand-in for the host platform, not the host: aggregates product metrics. Keeps each metric's
// total in memory, logs every call (log4j, INFO) and appends the same line to
// <logs folder>/product-metrics.log so it can be read after a run.
package com.torneno.common.monitoring;

import com.torneno.logging.StandInLogs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public final class ProductMetricsAggregatedDataCollector {
    private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);
    public static final String LOG_FILE = "product-metrics.log";

    private static final Map<String, Long> TOTALS = new TreeMap<>();

    private ProductMetricsAggregatedDataCollector() {
    }

    public static void recordData(String metricName, long value) {
        long total;
        synchronized (TOTALS) {
            total = TOTALS.merge(metricName, value, Long::sum);
        }
        String line = "metric " + metricName + " += " + value + " (total " + total + ")";
        LOG.info(line);
        try {
            StandInLogs.appendLine(LOG_FILE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
        } catch (RuntimeException e) {
            LOG.warn("Could not append to " + LOG_FILE + ": " + e);
        }
    }
}
