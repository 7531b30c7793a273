// Stand-in for the host platform, not the host: a swim lane of a process model, which may assign
// its nodes' attendance and run-as settings.
package com.torneno.suiteapi.process.gui;

public class Lane {
    private String name;
    private boolean laneAssignment;
    private Long unattended = -1L;
    private Long runAs = -1L;

    public Lane() {
    }

    public Lane(String name, boolean laneAssignment, Long unattended, Long runAs) {
        this.name = name;
        this.laneAssignment = laneAssignment;
        this.unattended = unattended;
        this.runAs = runAs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsLaneAssignment() {
        return laneAssignment;
    }

    public void setIsLaneAssignment(boolean laneAssignment) {
        this.laneAssignment = laneAssignment;
    }

    /** 0 attended, 1 unattended, 2 both, -1 not set. */
    public Long getUnattended() {
        return unattended;
    }

    public void setUnattended(Long unattended) {
        this.unattended = unattended;
    }

    /** 0 initiator, 1 designer, -1 not set. */
    public Long getRunAs() {
        return runAs;
    }

    public void setRunAs(Long runAs) {
        this.runAs = runAs;
    }
}
