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

    public Connection() {
    }

    public Connection(Long startNodeGuiId, Long endNodeGuiId) {
        this.startNodeGuiId = startNodeGuiId;
        this.endNodeGuiId = endNodeGuiId;
    }

    public Long getStartNodeGuiId() {
        return startNodeGuiId;
    }

    public void setStartNodeGuiId(Long startNodeGuiId) {
        this.startNodeGuiId = startNodeGuiId;
    }

    public Long getEndNodeGuiId() {
        return endNodeGuiId;
    }

    public void setEndNodeGuiId(Long endNodeGuiId) {
        this.endNodeGuiId = endNodeGuiId;
    }

    /** What the line ends on, e.g. "node" or "annotation". */
    public String getEndObjectType() {
        return endObjectType;
    }

    public void setEndObjectType(String endObjectType) {
        this.endObjectType = endObjectType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getSynchronizeData() {
        return synchronizeData;
    }

    public void setSynchronizeData(boolean synchronizeData) {
        this.synchronizeData = synchronizeData;
    }

    public boolean isChained() {
        return chained;
    }

    public void setChained(boolean chained) {
        this.chained = chained;
    }

    public boolean isOverridesAssignment() {
        return overridesAssignment;
    }

    public void setOverridesAssignment(boolean overridesAssignment) {
        this.overridesAssignment = overridesAssignment;
    }
}
