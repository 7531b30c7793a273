package com.torneno.healthcheck.collectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.ix.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base for collectors that walk a set of objects and hand each one to several writers, each
 * writing its own file. Objects whose uuid and types the hooks give are also recorded in the
 * health check cache, so later collectors can name them.
 */
public abstract class AbstractAppianObjectCollector<T> implements Collector {

    private static final Logger LOG = Logger.getLogger(AbstractAppianObjectCollector.class);

    private final HealthCheckService healthCheckService;
    private final HealthCheckCache healthCheckCache;
    /**
     * The writers opened by the current run; empty outside a run.
     */
    private List<CollectedObjectWriter<T>> openWriters = Collections.emptyList();

    protected AbstractAppianObjectCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        this.healthCheckService = healthCheckService;
        this.healthCheckCache = healthCheckCache;
    }

    /**
     * The writers every object goes to. Asked once per run, in setup.
     */
    protected abstract List<CollectedObjectWriter<T>> getWriters();

    /**
     * A fresh iterator over the objects to collect; it may return null for an object to skip.
     */
    protected abstract Iterator<T> getNewIterator();

    /**
     * The default hooks return null. While getUuid, getType or getIxType returns null, collect
     * records nothing in the cache.
     */
    protected String getName(T object) {
        return null;
    }

    protected String getUuid(T object) {
        return null;
    }

    protected Type getIxType() {
        return null;
    }

    protected Long getType() {
        return null;
    }

    /**
     * Opens every writer's file in outputPath.
     */
    @Override
    public void setup(String outputPath) throws IOException {
        // Closes writers that an earlier run of the same bean left open, before asking for new
        // ones.
        closeWriters();
        List<CollectedObjectWriter<T>> writers = getWriters();
        List<CollectedObjectWriter<T>> opened = new ArrayList<>();
        // Kept before opening, so teardown closes the writers already opened if a later one fails.
        openWriters = opened;
        if (writers != null) {
            for (CollectedObjectWriter<T> writer : writers) {
                writer.open(outputPath);
                opened.add(writer);
            }
        }
    }

    /**
     * Checks for cancellation before each object; the count is the number of objects written.
     */
    @Override
    public CollectorStatus collect() throws Exception {
        long collectCount = 0;
        // The type hooks are read once per run, not once per object.
        Long type = getType();
        Type ixType = getIxType();
        Iterator<T> iterator = getNewIterator();
        while (iterator != null && iterator.hasNext()) {
            T object = iterator.next();
            // A null object is skipped before the cancellation check and is not counted.
            if (object == null) {
                continue;
            }
            if (healthCheckService.isCancelled()) {
                return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.CANCELLED).build();
            }
            String uuid = getUuid(object);
            // All three are needed to record the object, while getName may still return null.
            if (uuid != null && type != null && ixType != null) {
                healthCheckCache.putUuid(uuid, type, getName(object), ixType.getKey());
            }
            // Only the writers that setup opened get rows. The count is one per object, whatever
            // writeObject returns.
            for (CollectedObjectWriter<T> writer : openWriters) {
                writer.writeObject(object);
            }
            collectCount++;
        }
        return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    @Override
    public void teardown() throws IOException {
        closeWriters();
    }

    /**
     * Closes every open writer, even when one of them fails, and rethrows the first failure.
     */
    private void closeWriters() throws IOException {
        IOException failure = null;
        for (CollectedObjectWriter<T> writer : openWriters) {
            try {
                writer.close();
            } catch (IOException e) {
                LOG.error("Unable to close writer " + writer.getName(), e);
                if (failure == null) {
                    failure = e;
                }
            }
        }
        // This is reset even when a close failed, so a second teardown does not close the same
        // writers again.
        openWriters = Collections.emptyList();
        if (failure != null) {
            throw failure;
        }
    }
}
