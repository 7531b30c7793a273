package com.torneno.healthcheck.collectors;

/**
 * Outcome of one collector run: whether it finished or was cancelled, and how many items it
 * handled.
 */
public final class CollectorStatus {

    /**
     * CANCELLED means the count covers only what was handled before the stop.
     */
    public enum Status {
        FINISHED,
        CANCELLED
    }

    private final Status status;
    private final long collectCount;

    /**
     * Only the builder creates instances, and both fields are final.
     */
    private CollectorStatus(Status status, long collectCount) {
        this.status = status;
        this.collectCount = collectCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Status getStatus() {
        return status;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public static final class Builder {
        // A builder that is never given a status reports a finished run.
        private Status status = Status.FINISHED;
        /**
         * Defaults to 0 when it is never set.
         */
        private long collectCount;

        private Builder() {}

        public Builder setCollectCount(long collectCount) {
            this.collectCount = collectCount;
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public CollectorStatus build() {
            return new CollectorStatus(status, collectCount);
        }
    }
}
