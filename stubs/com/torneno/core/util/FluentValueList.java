// Stand-in for the host platform, not the host: collects values into one list value.
package com.torneno.core.util;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.List;

public class FluentValueList {
    private final List<Value<?>> items = new ArrayList<>();

    /** Adds the value; a null item keeps its place in the list. */
    public FluentValueList add(Value<?> value) {
        items.add(value);
        return this;
    }

    /** The items as a list value (printed as {a, b}); nulls become null values. */
    public Value<Value[]> toValue() {
        Value<?>[] array = items.stream().map(v -> v == null ? Type.NULL.nullValue() : v).toArray(Value[]::new);
        return Type.LIST_OF_VARIANT.valueOf(array);
    }
}
