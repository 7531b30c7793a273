// Stand-in for the host platform, not the host: a role of a content role map; it may inherit its
// members from the parent content, or allow every user.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.Role;

import java.util.Arrays;
import java.util.List;

public class ContentRole extends Role {
    private boolean inherit = true;
    private boolean allowForAll;

    public ContentRole(String name) {
        super(name);
    }

    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public boolean isAllowForAll() {
        return allowForAll;
    }

    public void setAllowForAll(boolean allowForAll) {
        this.allowForAll = allowForAll;
    }

    /** The ids of the groups given this role directly. */
    public List<Long> getGroupIds() {
        return Arrays.asList(getGroups());
    }

    ContentRole copy() {
        ContentRole copy = new ContentRole(getName());
        copy.setUsers(getUsers().clone());
        copy.setGroups(getGroups().clone());
        copy.setAggregateUsers(getAggregateUsers() == null ? null : getAggregateUsers().clone());
        copy.setAggregateGroups(getAggregateGroups() == null ? null : getAggregateGroups().clone());
        copy.setInherit(inherit);
        copy.setAllowForAll(allowForAll);
        return copy;
    }
}
