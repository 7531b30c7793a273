// Stand-in for the host platform, not the host: the spawning settings of a multiple-instance node.
package com.torneno.suiteapi.process;

public class Spawning {
    private Instances instances;
    private boolean parallelExecution;
    private int parallelMergeType;

    public Instances getInstances() {
        return instances;
    }

    public boolean isParallelExecution() {
        return parallelExecution;
    }

    /** 0 each, 1 first, 2 all, 3 expression. */
    public int getParallelMergeType() {
        return parallelMergeType;
    }
}
