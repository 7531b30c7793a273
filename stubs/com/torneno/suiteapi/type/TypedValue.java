// Stand-in for the host platform, not the host: a value with its type id (AppianTypeLong or a
// datatype id). Equal type and value make equal typed values (they serve as cache keys).
package com.torneno.suiteapi.type;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class TypedValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long instanceType;
    private Object value;

    public TypedValue(Long instanceType) {
        this.instanceType = instanceType;
    }

    public TypedValue(Long instanceType, Object value) {
        this.instanceType = instanceType;
        this.value = value;
    }

    public Long getInstanceType() {
        return instanceType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TypedValue other = (TypedValue) o;
        return Objects.equals(instanceType, other.instanceType) && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instanceType, Arrays.deepHashCode(new Object[]{value}));
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value;
        return "TypedValue[type=" + instanceType + ", value=" + shown + "]";
    }
}
