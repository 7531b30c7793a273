// Stand-in for the host platform, not the host: a flow line between two nodes of a process model.
package com.torneno.suiteapi.process;

public class Connection {
    private Long startNodeGuiId;
    private Long endNodeGuiId;
    private String endObjectType = "node";
    private String label;
    private boolean synchronizeData;
    private boolean chained;
    private boolean overridesAssignment;

    public Connection(Long startNodeGuiId, Long endNodeGuiId) {
        this.startNodeGuiId = startNodeGuiId;
        this.endNodeGuiId = endNodeGuiId;
    }

    public Long getStartNodeGuiId() {
        return startNodeGuiId;
    }

    public Long getEndNodeGuiId() {
        return endNodeGuiId;
    }

    /** What the line ends on, e.g. "node" or "annotation". */
    public String getEndObjectType() {
        return endObjectType;
    }

    public String getLabel() {
        return label;
    }

    public boolean getSynchronizeData() {
        return synchronizeData;
    }

    public boolean isChained() {
        return chained;
    }

    public boolean isOverridesAssignment() {
        return overridesAssignment;
    }
}
