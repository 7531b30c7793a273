// Stand-in for the host platform, not the host: a process variable of a process model.
package com.torneno.suiteapi.process;

public class ProcessVariable {
    private String name;
    private TypeRef typeRef;
    private Object value;

    public String getName() {
        return name;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    /** The default value the model gives the variable (may be null). */
    public Object getValue() {
        return value;
    }
}
