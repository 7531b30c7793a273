// Stand-in for the host platform, not the host: a named parameter of a node's activity class; its
// value may itself be an array of parameters (e.g. a subprocess node's "inMap").
package com.torneno.suiteapi.process;

public class ActivityClassParameter {
    private String name;
    private Object value;
    private TypeRef typeRef;
    private String expression;

    public ActivityClassParameter() {
    }

    public ActivityClassParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public ActivityClassParameter(String name, Long typeId, String expression, Object value) {
        this.name = name;
        this.typeRef = new TypeRef(typeId);
        this.expression = expression;
        this.value = value;
    }

    /** The first parameter with this name, or null (also when the array is null). */
    public static ActivityClassParameter findParameterByName(ActivityClassParameter[] parameters, String name) {
        if (parameters == null) {
            return null;
        }
        for (ActivityClassParameter parameter : parameters) {
            if (parameter != null && name != null && name.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public void setTypeRef(TypeRef typeRef) {
        this.typeRef = typeRef;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
