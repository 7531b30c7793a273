// Stand-in for the host platform, not the host: one property mapping of a message event
// producer: a property name and either an expression or a value (an array of values).
package com.torneno.suiteapi.messaging;

public class Mapping {
    private String name;
    private String expression;
    private Object value;

    public Mapping() {
    }

    public Mapping(String name, String expression, Object value) {
        this.name = name;
        this.expression = expression;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /** The mapped value; an Object[] when the property takes several values. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
