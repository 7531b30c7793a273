// Stand-in for the host platform, not the host: the spawning settings of a multiple-instance node.
package com.torneno.suiteapi.process;

public class Spawning {
    private Instances instances;
    private boolean parallelExecution;
    private int parallelMergeType;

    public Spawning() {
    }

    public Spawning(Instances instances, boolean parallelExecution, int parallelMergeType) {
        this.instances = instances;
        this.parallelExecution = parallelExecution;
        this.parallelMergeType = parallelMergeType;
    }

    public Instances getInstances() {
        return instances;
    }

    public void setInstances(Instances instances) {
        this.instances = instances;
    }

    public boolean isParallelExecution() {
        return parallelExecution;
    }

    public void setParallelExecution(boolean parallelExecution) {
        this.parallelExecution = parallelExecution;
    }

    /** 0 each, 1 first, 2 all, 3 expression. */
    public int getParallelMergeType() {
        return parallelMergeType;
    }

    public void setParallelMergeType(int parallelMergeType) {
        this.parallelMergeType = parallelMergeType;
    }
}
