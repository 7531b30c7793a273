/*
 * Turns a HealthCheckStats snapshot into one CSV row for the health check metrics log and supplies
 * the matching header. The private enum sets both the column labels and their order. The Layout
 * header is "Timestamp" followed by each constant's label, and getStatsAsList emits one value per
 * constant in that same order. Adding a column therefore means adding an enum constant and a
 * matching case in getDataForColumn.
 */
package com.torneno.healthcheck.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares health check data for logging
 */
public final class HealthCheckMetrics {

    private HealthCheckMetrics() {
        // Do Nothing
    }

    /**
     * Declaration order is the column order for both the header and the data, so reordering
     * constants moves labels and values together.
     */
    private enum HealthCheckColumn {

        IS_SET_UP("Health Check Enabled"),
        IS_PRODUCTION("Production Environment"),
        IS_AUTOMATIC_UPLOAD_ENABLED("Automatic Upload Enabled"),
        IS_AUTO_APPROVE_ENABLED("Autoapprove Enabled"),
        IS_SCHEDULING_ENABLED("Scheduling enabled"),
        FREQUENCY("Scheduling Frequency"),
        SCHEDULED_DAY("Scheduling Week Day"),
        SCHEDULED_HOUR("Scheduling Hour"),
        TOTAL_RUNS("Health Check Runs"),
        DIRECT_USERS("Direct User Viewers"),
        INDIRECT_USERS("Indirect User Viewers"),
        TOTAL_USERS("Total User Viewers"),
        DIRECT_GROUPS("Direct Group Viewers"),
        INDIRECT_GROUPS("Indirect Group Viewers"),
        TOTAL_GROUPS("Total Group Viewers");

        private String label;

        HealthCheckColumn(String label) {
            this.label = label;
        }

        public String getColumnName() {
            return label;
        }
    }

    public static class Layout extends CsvLayout {

        public Layout() {
            // The column names are rebuilt for each Layout instance, and NUMERIC_TIMESTAMP is
            // handed to CsvLayout as the timestamp format.
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        private static List<String> generateColumnNames() {
            List<String> columns = Lists.newArrayList();
            columns.add("Timestamp");

            for (HealthCheckColumn column : HealthCheckColumn.values()) {
                columns.add(column.getColumnName());
            }
            return columns;
        }
    }

    /**
     * Returns values only, with no timestamp entry, so the list has one element fewer than the
     * header: 15 values against 16 header names.
     */
    static List<Object> getStatsAsList(HealthCheckStats stats) {
        List<Object> dataList = new ArrayList<>();
        for (HealthCheckColumn column : HealthCheckColumn.values()) {
            dataList.add(getDataForColumn(stats, column));
        }
        return dataList;
    }

    /**
     * Lookup is by constant, so the case order need not follow the enum order. IS_PRODUCTION
     * yields the Yes/No text from isProductionMetric instead of the Boolean. The other values may
     * be null when health check is not set up. A constant without a case reaches the default and
     * throws, which fails the whole row.
     */
    private static Object getDataForColumn(HealthCheckStats stats, HealthCheckColumn column) {
        switch (column) {
            case IS_SET_UP:
                return stats.isSetUp();
            case IS_AUTOMATIC_UPLOAD_ENABLED:
                return stats.isAutomaticUploadEnabled();
            case IS_AUTO_APPROVE_ENABLED:
                return stats.isAutoApproveEnabled();
            case IS_SCHEDULING_ENABLED:
                return stats.isSchedulingEnabled();
            case TOTAL_RUNS:
                return stats.getNumRuns();
            case IS_PRODUCTION:
                return stats.isProductionMetric();
            case FREQUENCY:
                return stats.getFrequency();
            case SCHEDULED_DAY:
                return stats.getScheduledDay();
            case SCHEDULED_HOUR:
                return stats.getScheduledHour();
            case DIRECT_USERS:
                return stats.getDirectUsers();
            case INDIRECT_USERS:
                return stats.getIndirectUsers();
            case TOTAL_USERS:
                return stats.getTotalUsers();
            case DIRECT_GROUPS:
                return stats.getDirectGroups();
            case INDIRECT_GROUPS:
                return stats.getIndirectGroups();
            case TOTAL_GROUPS:
                return stats.getTotalGroups();
            default:
                throw new IllegalStateException("There was no match for the column " + column.getColumnName());
        }
    }

}
