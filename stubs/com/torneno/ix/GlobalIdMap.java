// Stand-in for the host platform, not the host: the global ids (uuids, or QNames for datatypes) of
// a set of design objects, by ix type.
package com.torneno.ix;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GlobalIdMap {
    private final Map<Type<?, ?, ?>, Set<Object>> ids = new LinkedHashMap<>();

    public <U> GlobalIdMap add(Type<?, ?, U> type, U globalId) {
        ids.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(globalId);
        return this;
    }

    /** The ids of one type, in the order added; an empty set (never null) when there are none. */
    @SuppressWarnings("unchecked")
    public <U> Set<U> get(Type<?, ?, U> type) {
        Set<Object> set = ids.get(type);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>((Set<U>) set);
    }

    /** The number of ids over all types. */
    public int size() {
        return ids.values().stream().mapToInt(Set::size).sum();
    }

    @Override
    public String toString() {
        return ids.toString();
    }
}
