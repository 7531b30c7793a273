// Stand-in for the host platform, not the host: the one in-memory registry that every service
// stand-in reads. It holds the site's objects (users, groups, content, datatypes, process models,
// applications, sites, plugins, ...) by their stand-in class; ids and uuids are shared by all.
package com.torneno.suite;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class SiteRegistry {
    private static volatile SiteRegistry instance = new SiteRegistry();

    private final List<Object> objects = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public static SiteRegistry get() {
        return instance;
    }

    /** Replaces the registry with an empty one (tests fill it themselves). */
    public static SiteRegistry reset() {
        instance = new SiteRegistry();
        return instance;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public String newUuid() {
        return UUID.randomUUID().toString();
    }

    public synchronized <T> T add(T object) {
        objects.add(object);
        return object;
    }

    public synchronized boolean remove(Object object) {
        return objects.remove(object);
    }

    /** Every registered object that is an instance of the type, in the order they were added. */
    public synchronized <T> List<T> all(Class<T> type) {
        return objects.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    public <T> List<T> all(Class<T> type, Predicate<? super T> filter) {
        return all(type).stream().filter(filter).collect(Collectors.toList());
    }

    public <T> Optional<T> find(Class<T> type, Predicate<? super T> filter) {
        return all(type).stream().filter(filter).findFirst();
    }
}
