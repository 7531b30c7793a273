// Stand-in for the host platform, not the host: the system roles that are backed by a system
// group. Each role's group is found in the shared registry by its uuid and created there on first
// use when absent, as the host's system groups always exist.
package com.torneno.security.authz;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.personalization.Group;

public enum SystemRoleAeImpl {
    HEALTH_CHECK_VIEWER("SYSTEM_GROUP_HEALTH_CHECK_VIEWERS", "Health Check Viewers");

    private final String groupUuid;
    private final String groupName;

    SystemRoleAeImpl(String groupUuid, String groupName) {
        this.groupUuid = groupUuid;
        this.groupName = groupName;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The id of the role's group (the group is registered on first use when absent). */
    public Long getGroupId() {
        synchronized (SystemRoleAeImpl.class) {
            return Group.findByUuid(groupUuid)
                    .orElseGet(() -> SiteRegistry.get().add(new Group(groupName, groupUuid)))
                    .getId();
        }
    }
}
