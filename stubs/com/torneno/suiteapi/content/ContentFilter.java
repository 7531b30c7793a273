// Stand-in for the host platform, not the host: selects content by type (a mask of
// ContentConstants.TYPE_ bits), with a maximum number of results.
package com.torneno.suiteapi.content;

public class ContentFilter {
    private final int typeMask;
    private final int maxResults;

    public ContentFilter(int typeMask) {
        this(typeMask, -1);
    }

    /** maxResults below 0 means no limit. */
    public ContentFilter(int typeMask, int maxResults) {
        this.typeMask = typeMask;
        this.maxResults = maxResults;
    }

    public int getMaxResults() {
        return maxResults;
    }

    /** The stand-in keeps no access level: every caller acts as an administrator. */
    public void setAccessLevel(int accessLevel) {
    }

    public boolean matches(Content content) {
        return content.getType() != null && (content.getType() & typeMask) != 0;
    }
}
