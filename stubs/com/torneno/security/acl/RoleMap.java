// Stand-in for the host platform, not the host: a security role map (role -> user and group
// uuids). Groups given by id are turned into their uuids through the shared registry.
package com.torneno.security.acl;

import com.torneno.suiteapi.personalization.Group;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class RoleMap {
    private final Set<RoleMapEntry> entries;

    public RoleMap(Collection<RoleMapEntry> entries) {
        this.entries = Collections.unmodifiableSet(new LinkedHashSet<>(entries));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<RoleMapEntry> getEntries() {
        return entries;
    }

    public static final class Builder {
        private final Map<Role, Set<String>> users = new LinkedHashMap<>();
        private final Map<Role, Set<String>> groups = new LinkedHashMap<>();

        private Builder() {
        }

        /** Adds the groups with these ids to the role (an id unknown to the registry is kept as text). */
        public Builder groups(Role role, Long[] groupIds) {
            Set<String> uuids = groups.computeIfAbsent(role, r -> new LinkedHashSet<>());
            for (Long id : groupIds) {
                uuids.add(Group.find(id).map(Group::getUuid).orElse(String.valueOf(id)));
            }
            users.computeIfAbsent(role, r -> new LinkedHashSet<>());
            return this;
        }

        public RoleMap build() {
            Set<RoleMapEntry> entries = new LinkedHashSet<>();
            for (Role role : users.keySet()) {
                entries.add(new RoleMapEntry(role, users.get(role), groups.get(role)));
            }
            return new RoleMap(entries);
        }
    }
}
