// Stand-in for the host platform, not the host: a function's name within its domain; equal ids
// name the same function.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Objects;

public final class Id implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Domain domain;
    private final String name;

    public Id(Domain domain, String name) {
        this.domain = Objects.requireNonNull(domain, "domain");
        this.name = Objects.requireNonNull(name, "name");
    }

    /** Function names are not case sensitive. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Id)) {
            return false;
        }
        Id other = (Id) o;
        return domain == other.domain && name.equalsIgnoreCase(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, name.toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return domain.getPrefix() + "!" + name;
    }
}
