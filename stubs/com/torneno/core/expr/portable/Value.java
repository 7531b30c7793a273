// Stand-in for the host platform, not the host: an expression value, a type plus a Java value.
// Text is a String, booleans and integers are Integers, a dictionary or CDT is a Dictionary, a
// list is a Value[]. toString() prints text as is, a dictionary as [key:value, ...], a list as
// {a, b}.
package com.torneno.core.expr.portable;

import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.suiteapi.type.TypedValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class Value<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Value<Integer> TRUE = new Value<>(Type.BOOLEAN, Constants.BOOLEAN_TRUE);
    public static final Value<Integer> FALSE = new Value<>(Type.BOOLEAN, Constants.BOOLEAN_FALSE);

    private final Type<T> type;
    private final T value;

    public Value(Type<T> type, T value) {
        this.type = Objects.requireNonNull(type, "type");
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /** Non-zero numbers and the text "true" are true; null is false. */
    public boolean booleanValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return false;
    }

    /** This value as a typed value: a dictionary becomes a map of typed values, a list an array. */
    public TypedValue toTypedValue() {
        return new TypedValue(type.getTypeId(), toRaw(value));
    }

    private static Object toRaw(Object value) {
        if (value instanceof Dictionary) {
            Map<String, TypedValue> fields = new LinkedHashMap<>();
            ((Dictionary) value).asMap().forEach((key, v) -> fields.put(key, v == null ? null : v.toTypedValue()));
            return fields;
        }
        if (value instanceof Value[]) {
            return Arrays.stream((Value<?>[]) value).map(v -> v == null ? null : v.toTypedValue())
                .toArray(TypedValue[]::new);
        }
        return value;
    }

    /**
     * The value of a typed value. A map (field name to typed value or plain Java value) becomes a
     * dictionary of that type; an array or collection becomes a list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Value fromTypedValue(TypedValue typedValue) {
        if (typedValue == null) {
            return Type.NULL.nullValue();
        }
        Type type = Type.getType(typedValue.getInstanceType());
        return new Value(type, fromRaw(type, typedValue.getValue()));
    }

    private static Object fromRaw(Type<?> type, Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof Map) {
            Map<String, Value<?>> entries = new LinkedHashMap<>();
            ((Map<?, ?>) raw).forEach((key, v) -> entries.put(String.valueOf(key), toValue(v)));
            return new Dictionary(entries);
        }
        if (raw instanceof Object[] && !(raw instanceof Value[])) {
            return Arrays.stream((Object[]) raw).map(Value::toValue).toArray(Value[]::new);
        }
        if (raw instanceof Collection) {
            return ((Collection<?>) raw).stream().map(Value::toValue).toArray(Value[]::new);
        }
        if (raw instanceof Boolean && Type.BOOLEAN.equals(type)) {
            return (Boolean) raw ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE;
        }
        if (raw instanceof Long && (Type.INTEGER.equals(type) || Type.DOCUMENT.equals(type))
            && (Long) raw == ((Long) raw).intValue()) {
            return ((Long) raw).intValue();
        }
        if (raw instanceof Date && !(raw instanceof Timestamp) && Type.TIMESTAMP.equals(type)) {
            return new Timestamp(((Date) raw).getTime());
        }
        return raw;
    }

    /** A value for a field or item: kept when already a value, converted when typed, else by its Java class. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Value<?> toValue(Object item) {
        if (item instanceof Value) {
            return (Value<?>) item;
        }
        if (item instanceof TypedValue) {
            return fromTypedValue((TypedValue) item);
        }
        Type type;
        if (item == null) {
            type = Type.NULL;
        } else if (item instanceof String) {
            type = Type.STRING;
        } else if (item instanceof Boolean) {
            type = Type.BOOLEAN;
        } else if (item instanceof Integer || item instanceof Long || item instanceof Short) {
            type = Type.INTEGER;
        } else if (item instanceof Number) {
            type = Type.DOUBLE;
            item = ((Number) item).doubleValue();
        } else if (item instanceof Date) {
            type = Type.TIMESTAMP;
        } else if (item instanceof Map || item instanceof Dictionary) {
            type = Type.MAP;
        } else if (item instanceof Object[] || item instanceof Collection) {
            type = Type.LIST_OF_VARIANT;
        } else {
            type = Type.STRING;
            item = item.toString();
        }
        return new Value(type, item instanceof Dictionary ? item : fromRaw(type, item));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Value)) {
            return false;
        }
        Value<?> other = (Value<?>) o;
        return type.equals(other.type) && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.deepHashCode(new Object[]{value}));
    }

    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        if (Type.BOOLEAN.equals(type)) {
            return String.valueOf(booleanValue());
        }
        if (Type.DOCUMENT.equals(type)) {
            return "document:" + value;
        }
        if (value instanceof Value[]) {
            return Arrays.stream((Value<?>[]) value).map(String::valueOf).collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }
}
