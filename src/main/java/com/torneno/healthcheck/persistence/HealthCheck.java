/*
 * Holds the state of one health check run as a mutable bean whose fields are all nullable wrapper
 * types, read and written through plain getters and setters with no checks or derived values.
 * HealthCheckDao writes every field to its own column and rebuilds instances through the
 * no-argument constructor and the setters. HealthCheckBuilder fills a single instance through
 * chained setters for the fields a new run starts with, and build returns that same instance.
 * Status and Step travel to and from storage by constant name, and the two User fields by username
 * only.
 */
package com.torneno.healthcheck.persistence;

import com.torneno.security.user.User;

import java.io.Serializable;

/**
 * One health check run as it is stored. Timestamps are epoch milliseconds; a null field means the
 * value is not known (yet).
 */
public class HealthCheck implements Serializable {
    /**
     * Fixed, so Java serialization does not derive a new id when members change; added or removed
     * fields then deserialize as defaults instead of failing the read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Persisted by constant name, because the DAO writes name() and reads back with valueOf.
     * Renaming or removing a constant makes stored rows that carry the old name fail to load with
     * IllegalArgumentException; adding a constant leaves existing rows readable.
     */
    public enum Status {
        RUNNING, CANCELLING, CANCELLED, COMPLETED, FAILED
    }

    /**
     * Stored by name exactly as Status is, so the same rule holds: a constant that has been
     * renamed or removed breaks the loading of any row that still holds it.
     */
    public enum Step {
        DATA_COLLECTION, ZIPPING_COLLECTION, REVIEW_DATA, REQUESTING_ANALYSIS, WAITING_ON_ANALYSIS_DATA, VIEW_REPORT, DOWNLOAD_ZIP
    }

    /**
     * Null until HealthCheckDao.create stores the run and sets the generated key. The DAO's update
     * matches on this value, so a run whose id is null updates no row.
     */
    private Long id;
    private Long startTs;
    private Long endTs;
    /**
     * The DAO's completed-run lookups compare the stored column with COMPLETED.name(), so only
     * runs saved with exactly this status are found by them.
     */
    private Status status;
    /** The current pipeline step; null once the run is closed. */
    private Step step;
    private String serverName;
    /**
     * Only the username survives storage: the DAO writes getUsername() and reads back a User built
     * from that name alone.
     */
    private User runBy;
    private Long heartBeatTs;
    private Long lastStepStartTs;
    /**
     * Stored and read back the same way as runBy, as a username only.
     */
    private User reviewedBy;
    private Long reviewedTs;
    /** Document id of the analysis report. */
    private Long reportDoc;
    private Long analysisStartTs;
    private Long analysisEndTs;
    private Long dataReviewStartTs;
    /** Length of the analysed period, in days. */
    private Long analysisPeriod;
    /**
     * A Boolean rather than a boolean, so null is possible. The DAO's scheduled-run queries test
     * the column for equality with TRUE, so a run whose flag is null or false is never picked as
     * scheduled.
     */
    private Boolean isScheduled;
    private Boolean requiresReview;
    private Boolean preventedHealthCheckRun;
    private String runningCollector;
    private Long collectorsRun;
    private Long collectorsTotal;
    private String errorCode;
    private String requestId;
    /** Document id of the data collection zip uploaded by the user, if any. */
    private Long uploadedCollectionZip;
    /** -1 while this is the one open run; the run's own id once it has ended. Unique in the store. */
    private Long statusConstraint;
    /** The schedule's starting time when the run was scheduled; null for manual runs. */
    private Long scheduledStartTs;
    /** Weeks between scheduled runs; null for manual runs. */
    private Integer scheduledFrequency;
    private Long heapSizeStart;
    private Long heapSizeEnd;

    /**
     * Leaves every field null. The DAO's row mapper and the builder both start from here.
     */
    public HealthCheck() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStartTs() {
        return startTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public Long getEndTs() {
        return endTs;
    }

    public void setEndTs(Long endTs) {
        this.endTs = endTs;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public User getRunBy() {
        return runBy;
    }

    public void setRunBy(User runBy) {
        this.runBy = runBy;
    }

    public Long getHeartBeatTs() {
        return heartBeatTs;
    }

    public void setHeartBeatTs(Long heartBeatTs) {
        this.heartBeatTs = heartBeatTs;
    }

    public Long getLastStepStartTs() {
        return lastStepStartTs;
    }

    public void setLastStepStartTs(Long lastStepStartTs) {
        this.lastStepStartTs = lastStepStartTs;
    }

    public User getReviewedBy() {
        return reviewedBy;
    }

    public void setReviewedBy(User reviewedBy) {
        this.reviewedBy = reviewedBy;
    }

    public Long getReviewedTs() {
        return reviewedTs;
    }

    public void setReviewedTs(Long reviewedTs) {
        this.reviewedTs = reviewedTs;
    }

    public Long getReportDoc() {
        return reportDoc;
    }

    public void setReportDoc(Long reportDoc) {
        this.reportDoc = reportDoc;
    }

    public Long getAnalysisStartTs() {
        return analysisStartTs;
    }

    public void setAnalysisStartTs(Long analysisStartTs) {
        this.analysisStartTs = analysisStartTs;
    }

    public Long getAnalysisEndTs() {
        return analysisEndTs;
    }

    public void setAnalysisEndTs(Long analysisEndTs) {
        this.analysisEndTs = analysisEndTs;
    }

    public Long getDataReviewStartTs() {
        return dataReviewStartTs;
    }

    public void setDataReviewStartTs(Long dataReviewStartTs) {
        this.dataReviewStartTs = dataReviewStartTs;
    }

    public Long getAnalysisPeriod() {
        return analysisPeriod;
    }

    public void setAnalysisPeriod(Long analysisPeriod) {
        this.analysisPeriod = analysisPeriod;
    }

    /**
     * Named getIsScheduled, not isScheduled, because the type is Boolean; HealthCheckDao reads the
     * flag through this getter when it builds its column values.
     */
    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public Boolean getRequiresReview() {
        return requiresReview;
    }

    public void setRequiresReview(Boolean requiresReview) {
        this.requiresReview = requiresReview;
    }

    public Boolean getPreventedHealthCheckRun() {
        return preventedHealthCheckRun;
    }

    public void setPreventedHealthCheckRun(Boolean preventedHealthCheckRun) {
        this.preventedHealthCheckRun = preventedHealthCheckRun;
    }

    public String getRunningCollector() {
        return runningCollector;
    }

    public void setRunningCollector(String runningCollector) {
        this.runningCollector = runningCollector;
    }

    public Long getCollectorsRun() {
        return collectorsRun;
    }

    public void setCollectorsRun(Long collectorsRun) {
        this.collectorsRun = collectorsRun;
    }

    public Long getCollectorsTotal() {
        return collectorsTotal;
    }

    public void setCollectorsTotal(Long collectorsTotal) {
        this.collectorsTotal = collectorsTotal;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Long getUploadedCollectionZip() {
        return uploadedCollectionZip;
    }

    public void setUploadedCollectionZip(Long uploadedCollectionZip) {
        this.uploadedCollectionZip = uploadedCollectionZip;
    }

    public Long getStatusConstraint() {
        return statusConstraint;
    }

    /**
     * A plain setter. Keeping at most one run at -1 is left to the callers and the store, and
     * HealthCheckDao.getRunning returns only the first row it finds with that value.
     */
    public void setStatusConstraint(Long statusConstraint) {
        this.statusConstraint = statusConstraint;
    }

    public Long getScheduledStartTs() {
        return scheduledStartTs;
    }

    public void setScheduledStartTs(Long scheduledStartTs) {
        this.scheduledStartTs = scheduledStartTs;
    }

    public Integer getScheduledFrequency() {
        return scheduledFrequency;
    }

    public void setScheduledFrequency(Integer scheduledFrequency) {
        this.scheduledFrequency = scheduledFrequency;
    }

    public Long getHeapSizeStart() {
        return heapSizeStart;
    }

    public void setHeapSizeStart(Long heapSizeStart) {
        this.heapSizeStart = heapSizeStart;
    }

    public Long getHeapSizeEnd() {
        return heapSizeEnd;
    }

    public void setHeapSizeEnd(Long heapSizeEnd) {
        this.heapSizeEnd = heapSizeEnd;
    }

    /**
     * Chained setup of a new run; {@link #build()} hands out the run it filled.
     */
    public static class HealthCheckBuilder {
        /**
         * The single run that every builder setter writes into. Because build hands out this same
         * object, setters called after build still change the returned run, and calling build
         * twice returns the same instance.
         */
        private final HealthCheck healthCheck = new HealthCheck();

        /**
         * The builder only offers the fields a new run starts with. The id, endTs, review,
         * analysis, collector and heap fields stay null until they are set on the built run.
         */
        public HealthCheckBuilder setStartTs(Long startTs) {
            healthCheck.setStartTs(startTs);
            return this;
        }

        public HealthCheckBuilder setStatus(Status status) {
            healthCheck.setStatus(status);
            return this;
        }

        public HealthCheckBuilder setRunBy(User runBy) {
            healthCheck.setRunBy(runBy);
            return this;
        }

        public HealthCheckBuilder setServerName(String serverName) {
            healthCheck.setServerName(serverName);
            return this;
        }

        public HealthCheckBuilder setStep(Step step) {
            healthCheck.setStep(step);
            return this;
        }

        /**
         * A run that is meant to be the open one gets -1 here, the value HealthCheckDao.getRunning
         * looks for.
         */
        public HealthCheckBuilder setStatusConstraint(Long statusConstraint) {
            healthCheck.setStatusConstraint(statusConstraint);
            return this;
        }

        public HealthCheckBuilder setIsScheduled(Boolean isScheduled) {
            healthCheck.setIsScheduled(isScheduled);
            return this;
        }

        public HealthCheckBuilder setRequiresReview(Boolean requiresReview) {
            healthCheck.setRequiresReview(requiresReview);
            return this;
        }

        public HealthCheckBuilder setHeartBeatTs(Long heartBeatTs) {
            healthCheck.setHeartBeatTs(heartBeatTs);
            return this;
        }

        public HealthCheckBuilder setScheduledStartTs(Long scheduledStartTs) {
            healthCheck.setScheduledStartTs(scheduledStartTs);
            return this;
        }

        public HealthCheckBuilder setScheduledFrequency(Integer scheduledFrequency) {
            healthCheck.setScheduledFrequency(scheduledFrequency);
            return this;
        }

        /**
         * Returns the run with no checks. No field is required, and any field that was never set
         * stays null.
         */
        public HealthCheck build() {
            return healthCheck;
        }
    }
}
