// Stand-in for the host platform, not the host: a dictionary, an ordered map of names to
// expression values; printed as [key:value, ...].
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class Dictionary implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Value<?>> entries;

    public Dictionary(Map<String, ? extends Value<?>> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /** The value under the key, or null when absent. */
    public Value<?> get(String key) {
        return entries.get(key);
    }

    /** The entries, in order, read-only. */
    public Map<String, Value<?>> asMap() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dictionary && entries.equals(((Dictionary) o).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.entrySet().stream()
            .map(e -> e.getKey() + ":" + e.getValue())
            .collect(Collectors.joining(", ", "[", "]"));
    }
}
