// Stand-in for the host platform, not the host: a named typed value, e.g. one field of a data type
// (its name and the id of its type).
package com.torneno.suiteapi.type;

import java.util.Objects;

public class NamedTypedValue extends TypedValue {
    private static final long serialVersionUID = 1L;
    private String name;

    public NamedTypedValue(String name, Long instanceType) {
        super(instanceType);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(name, ((NamedTypedValue) o).name);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name + "=" + super.toString();
    }
}
