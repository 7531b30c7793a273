// Stand-in for the host platform, not the host: a named parameter of a node's activity class; its
// value may itself be an array of parameters (e.g. a subprocess node's "inMap").
package com.torneno.suiteapi.process;

public class ActivityClassParameter {
    private String name;
    private Object value;
    private TypeRef typeRef;
    private String expression;

    public ActivityClassParameter(String name, Object value) {
        this.name = name;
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

    public Object getValue() {
        return value;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public String getExpression() {
        return expression;
    }
}
