// Stand-in for the host platform, not the host: how many instances a multiple-instance node spawns.
package com.torneno.suiteapi.process;

public class Instances {
    private int instanceType;
    private String expression = "";
    private boolean nextSpawnNew;

    /** 0 constant, 1 process variable value, 2 process variable list, 3 assignee count, 4 expression. */
    public int getInstanceType() {
        return instanceType;
    }

    public String getExpression() {
        return expression;
    }

    /** For list instances: whether only items added since the last spawn spawn new instances. */
    public boolean getNextSpawnNew() {
        return nextSpawnNew;
    }
}
