// Stand-in for the host platform, not the host: builds a dictionary entry by entry, in order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class DictionaryBuilder {
    private final Map<String, Value<?>> entries = new LinkedHashMap<>();

    public static DictionaryBuilder builder() {
        return new DictionaryBuilder();
    }

    public DictionaryBuilder put(String key, Value<?> value) {
        entries.put(key, value);
        return this;
    }

    public ImmutableDictionary build() {
        return new ImmutableDictionary(entries);
    }

    /** The dictionary as a value of type Map. */
    public Value<Dictionary> buildValue() {
        return Type.MAP.valueOf(build());
    }
}
