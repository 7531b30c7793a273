// Stand-in for the host platform, not the host: the role map of an application (group ids per
// role).
package com.torneno.suiteapi.applications;

public class ApplicationRoleMap {
    private Long[] administratorGroups = new Long[0];
    private Long[] editorGroups = new Long[0];
    private Long[] viewerGroups = new Long[0];
    private Long[] denyGroups = new Long[0];

    public Long[] getAdministratorGroups() {
        return administratorGroups;
    }

    public void setAdministratorGroups(Long[] administratorGroups) {
        this.administratorGroups = administratorGroups;
    }

    public Long[] getEditorGroups() {
        return editorGroups;
    }

    public Long[] getViewerGroups() {
        return viewerGroups;
    }

    public Long[] getDenyGroups() {
        return denyGroups;
    }
}
