// Stand-in for the host platform, not the host: builds CacheAttributes.
package com.torneno.cache;

public class CacheAttributesBuilder {
    private String cacheName;
    private int maxEntries;
    private long maxMemoryIdleTimeSeconds;

    public CacheAttributesBuilder setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public CacheAttributesBuilder setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    /** The stand-in has one node, so the mode is not kept. */
    public CacheAttributesBuilder setCacheDistributionMode(CacheAttributes.CacheDistributionMode cacheDistributionMode) {
        return this;
    }

    public CacheAttributesBuilder setMaxMemoryIdleTimeSeconds(long maxMemoryIdleTimeSeconds) {
        this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
        return this;
    }

    public CacheAttributes createCacheAttributes() {
        if (cacheName == null || cacheName.isEmpty()) {
            throw new IllegalStateException("A cache needs a name");
        }
        return new CacheAttributes(cacheName, maxEntries, maxMemoryIdleTimeSeconds);
    }
}
