// Stand-in for the host platform, not the host: a process variable of a process model.
package com.torneno.suiteapi.process;

public class ProcessVariable {
    private String name;
    private TypeRef typeRef;
    private Object value;

    public ProcessVariable() {
    }

    public ProcessVariable(String name, Long typeId) {
        this.name = name;
        this.typeRef = new TypeRef(typeId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public void setTypeRef(TypeRef typeRef) {
        this.typeRef = typeRef;
    }

    /** The default value the model gives the variable (may be null). */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
