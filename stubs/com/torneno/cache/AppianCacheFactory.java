// Stand-in for the host platform, not the host: hands out named in-memory caches; asking twice
// for one name gives the same cache.
package com.torneno.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppianCacheFactory {
    private static final AppianCacheFactory INSTANCE = new AppianCacheFactory();

    private final Map<String, Cache> caches = new ConcurrentHashMap<>();

    private AppianCacheFactory() {
    }

    public static AppianCacheFactory getInstance() {
        return INSTANCE;
    }

    /** A cache named by its configuration resource (the host reads its settings from that file). */
    public Cache getCache(String configurationName) {
        return caches.computeIfAbsent(configurationName, n -> new Cache(0, 0L));
    }

    /** The cache with the attributes' name, created with those attributes the first time. */
    public Cache getCache(CacheAttributes attributes) {
        return caches.computeIfAbsent(attributes.getCacheName(), n -> new Cache(attributes));
    }

    /** Empties every cache (tests). */
    public void clearAll() {
        caches.values().forEach(Cache::clear);
    }
}
