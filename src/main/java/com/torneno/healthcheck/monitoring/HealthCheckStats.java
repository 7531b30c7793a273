/*
 * Holds one snapshot of health check settings and Health Check Viewer counts in nullable wrapper
 * fields, so a value that was never supplied stays null instead of false or zero. Fields are
 * filled in one of three ways: through the fifteen-argument constructor, through the no-argument
 * constructor plus setters, or through the nested builder. The builder's createHealthCheckStats
 * passes its fields by position into that constructor. The metrics column mapping reads raw values
 * from the getters, except for production, which it takes as Yes/No text.
 */
package com.torneno.healthcheck.monitoring;

/**
 * Basic stats about health check configuration
 */
public final class HealthCheckStats {

    /**
     * Every field starts as null, and a field not filled by the constructor, builder or a setter
     * is returned as null by its getter.
     */
    private Boolean isSetUp;
    private Boolean isAutomaticUploadEnabled;
    private Boolean isAutoApproveEnabled;
    private Boolean isSchedulingEnabled;
    private Integer numRuns;
    private Boolean isProduction;
    private Integer frequency;
    /**
     * The service fills this with the day abbreviation from the "EEE" pattern of the scheduled
     * start date, and only when scheduling is enabled.
     */
    private String scheduledDay;
    /**
     * The service fills this with the "HH" pattern, a two-digit hour from 00 to 23, and only when
     * scheduling is enabled.
     */
    private String scheduledHour;
    private Integer directUsers;
    /**
     * The service computes this as the total minus the direct count. For example, 10 total and 4
     * direct users give 6 indirect.
     */
    private Integer indirectUsers;
    private Integer totalUsers;
    private Integer directGroups;
    /**
     * The service sets this to 0 without asking for a total when there are no direct groups;
     * otherwise it is the total minus the direct count.
     */
    private Integer indirectGroups;
    private Integer totalGroups;

    /**
     * Arguments are matched by position, and many share a type. The order here must match the call
     * in createHealthCheckStats, because swapping two Integer or two Boolean arguments still
     * compiles but stores values in the wrong fields.
     */
    public HealthCheckStats(Boolean isSetUp, Boolean isAutomaticUploadEnabled, Boolean isAutoApproveEnabled, Boolean isSchedulingEnabled,
            Integer numRuns, Boolean isProduction, Integer frequency, String scheduledDay, String scheduledHour,
            Integer directUsers, Integer indirectUsers, Integer totalUsers, Integer directGroups, Integer indirectGroups,
            Integer totalGroups
    ) {
        this.isSetUp = isSetUp;
        this.isAutomaticUploadEnabled = isAutomaticUploadEnabled;
        this.isAutoApproveEnabled = isAutoApproveEnabled;
        this.isSchedulingEnabled = isSchedulingEnabled;
        this.numRuns = numRuns;
        this.isProduction = isProduction;
        this.frequency = frequency;
        this.scheduledDay = scheduledDay;
        this.scheduledHour = scheduledHour;
        this.directUsers = directUsers;
        this.indirectUsers = indirectUsers;
        this.totalUsers = totalUsers;
        this.directGroups = directGroups;
        this.indirectGroups = indirectGroups;
        this.totalGroups = totalGroups;
    }

    /**
     * Leaves every field null until setters fill them.
     */
    public HealthCheckStats() {
    }

    /**
     * Returns null when no value was supplied, so callers must not unbox the result without a null
     * check.
     */
    public Boolean isSetUp() {
        return isSetUp;
    }

    /**
     * Takes a primitive boolean, so once a value is set this setter cannot put it back to null.
     * Passing a null Boolean throws a NullPointerException during unboxing. The same holds for the
     * other boolean setters.
     */
    public void setSetUp(boolean setUp) {
        isSetUp = setUp;
    }

    public Boolean isAutomaticUploadEnabled() {
        return isAutomaticUploadEnabled;
    }

    public void setAutomaticUploadEnabled(boolean automaticUploadEnabled) {
        isAutomaticUploadEnabled = automaticUploadEnabled;
    }

    public Boolean isAutoApproveEnabled() {
        return isAutoApproveEnabled;
    }

    public void setAutoApproveEnabled(boolean autoApproveEnabled) {
        isAutoApproveEnabled = autoApproveEnabled;
    }

    public Boolean isSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public void setSchedulingEnabled(boolean schedulingEnabled) {
        isSchedulingEnabled = schedulingEnabled;
    }

    public Integer getNumRuns() {
        return numRuns;
    }

    public void setNumRuns(Integer numRuns) {
        this.numRuns = numRuns;
    }

    public Boolean isProduction() {
        return isProduction;
    }

    /**
     * Turns the nullable flag into text for the metrics columns. True gives "Yes", false gives
     * "No", and null gives an empty string; unlike the other getters, it never returns null.
     */
    public String isProductionMetric() {
        String isProductionString = "";
        if (isProduction != null) {
            if (isProduction) {
                isProductionString = "Yes";
            } else {
                isProductionString = "No";
            }
        }

        return isProductionString;
    }

    public void setProduction(boolean production) {
        isProduction = production;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public String getScheduledDay() {
        return scheduledDay;
    }

    public void setScheduledDay(String scheduledDay) {
        this.scheduledDay = scheduledDay;
    }

    public String getScheduledHour() {
        return scheduledHour;
    }

    public void setScheduledHour(String scheduledHour) {
        this.scheduledHour = scheduledHour;
    }

    public Integer getDirectUsers() {
        return directUsers;
    }

    public void setDirectUsers(Integer directUsers) {
        this.directUsers = directUsers;
    }

    public Integer getIndirectUsers() {
        return indirectUsers;
    }

    public void setIndirectUsers(Integer indirectUsers) {
        this.indirectUsers = indirectUsers;
    }

    public Integer getDirectGroups() {
        return directGroups;
    }

    public void setDirectGroups(Integer directGroups) {
        this.directGroups = directGroups;
    }

    public Integer getIndirectGroups() {
        return indirectGroups;
    }

    public void setIndirectGroups(Integer indirectGroups) {
        this.indirectGroups = indirectGroups;
    }

    public Integer getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(Integer totalUsers) {
        this.totalUsers = totalUsers;
    }

    public Integer getTotalGroups() {
        return totalGroups;
    }

    public void setTotalGroups(Integer totalGroups) {
        this.totalGroups = totalGroups;
    }


    /**
     * Collects values through chained setters that each return this, and every field starts null.
     * The setters accept null, so any field the caller skips stays null in the result. For
     * example, the service leaves the scheduling and viewer fields unset when health check is not
     * set up.
     */
    public static class HealthCheckStatsBuilder {
        private Boolean isSetUp;
        private Boolean isAutomaticUploadEnabled;
        private Boolean isAutoApproveEnabled;
        private Boolean isSchedulingEnabled;
        private Integer numRuns;
        private Boolean isProduction;
        private Integer frequency;
        private String scheduledDay;
        private String scheduledHour;
        private Integer directUsers;
        private Integer indirectUsers;
        private Integer totalUsers;
        private Integer directGroups;
        private Integer indirectGroups;
        private Integer totalGroups;

        public HealthCheckStatsBuilder setIsSetUp(Boolean isSetUp) {
            this.isSetUp = isSetUp;
            return this;
        }

        public HealthCheckStatsBuilder setIsAutomaticUploadEnabled(Boolean isAutomaticUploadEnabled) {
            this.isAutomaticUploadEnabled = isAutomaticUploadEnabled;
            return this;
        }

        public HealthCheckStatsBuilder setIsAutoApproveEnabled(Boolean isAutoApproveEnabled) {
            this.isAutoApproveEnabled = isAutoApproveEnabled;
            return this;
        }

        public HealthCheckStatsBuilder setIsSchedulingEnabled(Boolean isSchedulingEnabled) {
            this.isSchedulingEnabled = isSchedulingEnabled;
            return this;
        }

        public HealthCheckStatsBuilder setNumRuns(Integer numRuns) {
            this.numRuns = numRuns;
            return this;
        }

        public HealthCheckStatsBuilder setIsProduction(Boolean isProduction) {
            this.isProduction = isProduction;
            return this;
        }

        public HealthCheckStatsBuilder setFrequency(Integer frequency) {
            this.frequency = frequency;
            return this;
        }
        public HealthCheckStatsBuilder setScheduledDay(String scheduledDay) {
            this.scheduledDay = scheduledDay;
            return this;
        }

        public HealthCheckStatsBuilder setScheduledHour(String scheduledHour) {
            this.scheduledHour = scheduledHour;
            return this;
        }

        public HealthCheckStatsBuilder setDirectUsers(Integer directUsers) {
            this.directUsers = directUsers;
            return this;
        }

        public HealthCheckStatsBuilder setIndirectUsers(Integer indirectUsers) {
            this.indirectUsers = indirectUsers;
            return this;
        }

        public HealthCheckStatsBuilder setTotalUsers(Integer totalUsers) {
            this.totalUsers = totalUsers;
            return this;
        }

        public HealthCheckStatsBuilder setDirectGroups(Integer directGroups) {
            this.directGroups = directGroups;
            return this;
        }

        public HealthCheckStatsBuilder setIndirectGroups(Integer indirectGroups) {
            this.indirectGroups = indirectGroups;
            return this;
        }

        public HealthCheckStatsBuilder setTotalGroups(Integer totalGroups) {
            this.totalGroups = totalGroups;
            return this;
        }

        /**
         * Creates a new HealthCheckStats on each call from the current fields, and the builder
         * keeps its values. A second call therefore returns another instance with the same
         * contents.
         */
        public HealthCheckStats createHealthCheckStats() {
            return new HealthCheckStats(
                this.isSetUp,
                this.isAutomaticUploadEnabled,
                this.isAutoApproveEnabled,
                this.isSchedulingEnabled,
                this.numRuns,
                this.isProduction,
                this.frequency,
                this.scheduledDay,
                this.scheduledHour,
                directUsers,
                indirectUsers,
                totalUsers,
                directGroups,
                indirectGroups,
                totalGroups
            );
        }
    }

}
