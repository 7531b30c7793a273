// Stand-in for the host platform, not the host: a group of the site, kept in the shared registry;
// its members are users (by username) and other groups (by id).
package com.torneno.suiteapi.personalization;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.suite.SiteRegistry;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class Group implements IdentifiedObject {
    public static final int SORT_BY_ID = 1;

    private Long id;
    private String uuid;
    private String name;
    private final Set<String> memberUsernames = new LinkedHashSet<>();
    private final Set<Long> memberGroupIds = new LinkedHashSet<>();

    /** A new group with a fresh id and uuid from the registry (not yet added to it). */
    public Group(String name) {
        this(name, SiteRegistry.get().newUuid());
    }

    public Group(String name, String uuid) {
        this.id = SiteRegistry.get().nextId();
        this.uuid = uuid;
        this.name = name;
    }

    public static Optional<Group> find(Long id) {
        if (id == null) {
            return Optional.empty();
        }
        return SiteRegistry.get().find(Group.class, g -> id.equals(g.getId()));
    }

    public static Optional<Group> findByUuid(String uuid) {
        return SiteRegistry.get().find(Group.class, g -> g.getUuid() != null && g.getUuid().equals(uuid));
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public synchronized Set<String> getMemberUsernames() {
        return new LinkedHashSet<>(memberUsernames);
    }

    public synchronized Set<Long> getMemberGroupIds() {
        return new LinkedHashSet<>(memberGroupIds);
    }

    public synchronized Group addMemberUser(String username) {
        memberUsernames.add(username);
        return this;
    }

    public synchronized Group addMemberGroup(Long groupId) {
        memberGroupIds.add(groupId);
        return this;
    }

    public synchronized Group removeMemberGroup(Long groupId) {
        memberGroupIds.remove(groupId);
        return this;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.GROUP;
    }
}
