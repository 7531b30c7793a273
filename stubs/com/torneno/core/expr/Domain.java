// Stand-in for the host platform, not the host: the namespaces of function names (the module's
// functions live in the system domain, written sys!name).
package com.torneno.core.expr;

public enum Domain {
    SYS("sys");

    private final String prefix;

    Domain(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
