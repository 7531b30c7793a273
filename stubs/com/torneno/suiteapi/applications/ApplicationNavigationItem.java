// Stand-in for the host platform, not the host: an application navigation item (a tab), which
// shows a page.
package com.torneno.suiteapi.applications;

public class ApplicationNavigationItem {
    private String pageUuid;
    private String displayName;

    public ApplicationNavigationItem() {
    }

    public ApplicationNavigationItem(String pageUuid, String displayName) {
        this.pageUuid = pageUuid;
        this.displayName = displayName;
    }

    public String getPageUuid() {
        return pageUuid;
    }

    public void setPageUuid(String pageUuid) {
        this.pageUuid = pageUuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
