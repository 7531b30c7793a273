// Stand-in for the host platform, not the host: an application action, which starts a process
// model.
package com.torneno.suiteapi.applications;

public class ApplicationAction {
    private String processModelUuid;
    private String displayLabel;

    public ApplicationAction(String processModelUuid, String displayLabel) {
        this.processModelUuid = processModelUuid;
        this.displayLabel = displayLabel;
    }

    public String getProcessModelUuid() {
        return processModelUuid;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }
}
