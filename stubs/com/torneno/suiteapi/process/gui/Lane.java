// Stand-in for the host platform, not the host: a swim lane of a process model, which may assign
// its nodes' attendance and run-as settings.
package com.torneno.suiteapi.process.gui;

public class Lane {
    private boolean laneAssignment;
    private Long unattended = -1L;
    private Long runAs = -1L;

    public boolean getIsLaneAssignment() {
        return laneAssignment;
    }

    /** 0 attended, 1 unattended, 2 both, -1 not set. */
    public Long getUnattended() {
        return unattended;
    }

    /** 0 initiator, 1 designer, -1 not set. */
    public Long getRunAs() {
        return runAs;
    }
}
