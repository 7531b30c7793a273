// Stand-in for the host platform, not the host: the one in-memory registry that every service
// stand-in reads. It holds the site's objects (users, groups, content, datatypes, process models,
// applications, sites, plugins, ...) by their stand-in class; ids and uuids are shared by all.
package com.torneno.suite;

import com.torneno.kougar.driver.AeHome;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class SiteRegistry {
    private static volatile SiteRegistry instance = new SiteRegistry();

    private final List<Object> objects = new ArrayList<>();

    public static SiteRegistry get() {
        return instance;
    }

    /** Replaces the registry with an empty one (tests fill it themselves). */
    public static SiteRegistry reset() {
        instance = new SiteRegistry();
        return instance;
    }

    /** Ids last for the life of the site: the last one given is kept in <AE home>/last-id, so a restart goes on from it. */
    public synchronized long nextId() {
        Path lastId = AeHome.getAeHome().toPath().resolve("last-id");
        try {
            long id = (Files.isRegularFile(lastId) ? Long.parseLong(Files.readString(lastId).trim()) : 1000) + 1;
            Files.writeString(lastId, Long.toString(id));
            return id;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
