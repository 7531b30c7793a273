// Stand-in for the host platform, not the host: how many instances a multiple-instance node spawns.
package com.torneno.suiteapi.process;

public class Instances {
    private int instanceType;
    private String expression = "";
    private boolean nextSpawnNew;

    public Instances() {
    }

    public Instances(int instanceType, String expression) {
        this.instanceType = instanceType;
        this.expression = expression;
    }

    /** 0 constant, 1 process variable value, 2 process variable list, 3 assignee count, 4 expression. */
    public int getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(int instanceType) {
        this.instanceType = instanceType;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /** For list instances: whether only items added since the last spawn spawn new instances. */
    public boolean getNextSpawnNew() {
        return nextSpawnNew;
    }

    public void setNextSpawnNew(boolean nextSpawnNew) {
        this.nextSpawnNew = nextSpawnNew;
    }
}
