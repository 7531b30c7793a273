// Stand-in for the host platform, not the host: one role of a role map with the uuids of the users
// and groups that hold it.
package com.torneno.security.acl;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class RoleMapEntry {
    private final Role role;
    private final Set<String> userUuids;
    private final Set<String> groupUuids;

    public RoleMapEntry(Role role, Collection<String> userUuids, Collection<String> groupUuids) {
        this.role = role;
        this.userUuids = Collections.unmodifiableSet(new LinkedHashSet<>(userUuids));
        this.groupUuids = Collections.unmodifiableSet(new LinkedHashSet<>(groupUuids));
    }

    public Role getRole() {
        return role;
    }

    public Set<String> getUserUuids() {
        return userUuids;
    }

    public Set<String> getGroupUuids() {
        return groupUuids;
    }
}
