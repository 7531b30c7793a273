// Stand-in for the host platform, not the host: one property mapping of a message event
// producer: a property name and either an expression or a value (an array of values).
package com.torneno.suiteapi.messaging;

public class Mapping {
    private String name;
    private String expression;
    private Object value;

    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }

    /** The mapped value; an Object[] when the property takes several values. */
    public Object getValue() {
        return value;
    }
}
