// Stand-in for the host platform, not the host: the attributes a named cache is created with
// (name, entry limit, idle timeout).
package com.torneno.cache;

public class CacheAttributes {
    /** How a cache is shared across a cluster; the stand-in has one node, so it keeps no mode. */
    public enum CacheDistributionMode {
        FULLY_DISTRIBUTED_WITH_LOCAL_READS
    }

    private final String cacheName;
    private final int maxEntries;
    private final long maxMemoryIdleTimeSeconds;

    public CacheAttributes(String cacheName, int maxEntries, long maxMemoryIdleTimeSeconds) {
        this.cacheName = cacheName;
        this.maxEntries = maxEntries;
        this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
    }

    public String getCacheName() {
        return cacheName;
    }

    /** 0 or less: no limit. */
    public int getMaxEntries() {
        return maxEntries;
    }

    /** 0 or less: entries never expire. */
    public long getMaxMemoryIdleTimeSeconds() {
        return maxMemoryIdleTimeSeconds;
    }
}
