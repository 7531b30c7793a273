// Stand-in for the host platform, not the host: a dictionary built once and never changed.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImmutableDictionary extends Dictionary {
    private static final long serialVersionUID = 1L;

    public ImmutableDictionary(Map<String, ? extends Value<?>> entries) {
        super(entries);
    }

    public static ImmutableDictionary of(String key1, Value<?> value1, String key2, Value<?> value2) {
        Map<String, Value<?>> entries = new LinkedHashMap<>();
        entries.put(key1, value1);
        entries.put(key2, value2);
        return new ImmutableDictionary(entries);
    }
}
