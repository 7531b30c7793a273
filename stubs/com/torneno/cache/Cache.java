// Stand-in for the host platform, not the host: a plain in-memory map cache, with an optional
// entry limit (least recently used entry goes first) and idle timeout.
package com.torneno.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class Cache {
    private final int maxEntries;
    private final long maxIdleMs;
    /** Access-ordered, so the first entry is the least recently used one. */
    private final LinkedHashMap<Object, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);

    private static final class Entry {
        final Object value;
        long lastAccess;

        Entry(Object value, long now) {
            this.value = value;
            this.lastAccess = now;
        }
    }

    public Cache(CacheAttributes attributes) {
        this(attributes.getMaxEntries(), attributes.getMaxMemoryIdleTimeSeconds());
    }

    public Cache(int maxEntries, long maxMemoryIdleTimeSeconds) {
        this.maxEntries = maxEntries;
        this.maxIdleMs = maxMemoryIdleTimeSeconds > 0 ? maxMemoryIdleTimeSeconds * 1000L : 0L;
    }

    public synchronized Object get(Object key) {
        Entry entry = live(key);
        return entry == null ? null : entry.value;
    }

    public synchronized boolean containsKey(Object key) {
        return live(key) != null;
    }

    /** Puts without returning the previous value. */
    public synchronized void fastPut(Object key, Object value) {
        entries.put(key, new Entry(value, System.currentTimeMillis()));
        evict();
    }

    /** The cached value, or the function's value, cached when not null (atomic with clear and remove). */
    public synchronized Object computeIfAbsent(Object key, Function<Object, Object> mappingFunction) {
        Entry entry = live(key);
        if (entry != null) {
            return entry.value;
        }
        Object value = mappingFunction.apply(key);
        if (value != null) {
            fastPut(key, value);
        }
        return value;
    }

    /** Inside a transaction the cache is cleared again once it commits, so no reader keeps the old row. */
    public synchronized void clear() {
        entries.clear();
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    synchronized (Cache.this) {
                        entries.clear();
                    }
                }
            });
        }
    }

    private Entry live(Object key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (maxIdleMs > 0 && now - entry.lastAccess > maxIdleMs) {
            entries.remove(key);
            return null;
        }
        entry.lastAccess = now;
        return entry;
    }

    private void expireIdle() {
        if (maxIdleMs <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        entries.values().removeIf(e -> now - e.lastAccess > maxIdleMs);
    }

    private void evict() {
        expireIdle();
        if (maxEntries <= 0) {
            return;
        }
        Iterator<Map.Entry<Object, Entry>> it = entries.entrySet().iterator();
        while (entries.size() > maxEntries && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
