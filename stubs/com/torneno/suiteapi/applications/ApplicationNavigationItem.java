// Stand-in for the host platform, not the host: an application navigation item (a tab), which
// shows a page.
package com.torneno.suiteapi.applications;

public class ApplicationNavigationItem {
    private String pageUuid;
    private String displayName;

    public String getPageUuid() {
        return pageUuid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
