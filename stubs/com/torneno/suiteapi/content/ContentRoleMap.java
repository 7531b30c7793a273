// Stand-in for the host platform, not the host: the role map of a content item, with the roles
// administrators, authors and readers.
package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.Role;
import com.torneno.suiteapi.common.RoleMap;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContentRoleMap extends RoleMap {
    public static final String ADMINISTRATORS = "administrators";
    public static final String AUTHORS = "authors";
    public static final String READERS = "readers";

    public ContentRoleMap() {
        addRole(new ContentRole(ADMINISTRATORS));
        addRole(new ContentRole(AUTHORS));
        addRole(new ContentRole(READERS));
    }

    @Override
    public ContentRole[] getRoles() {
        return Arrays.stream(super.getRoles()).map(ContentRole.class::cast).toArray(ContentRole[]::new);
    }

    @Override
    public ContentRole getRole(String roleName) {
        return (ContentRole) super.getRole(roleName);
    }

    @Override
    public void addRole(Role role) {
        super.addRole(role instanceof ContentRole ? role : copyAsContentRole(role));
    }

    public Long[] getAuthorGroups() {
        return getRole(AUTHORS).getGroups();
    }

    public Long[] getReaderGroups() {
        return getRole(READERS).getGroups();
    }

    /** The authors' groups with the inherited ones; the direct ones when those were not computed. */
    public Long[] getAggregateAuthorGroups() {
        return aggregateGroups(getRole(AUTHORS));
    }

    public Long[] getAggregateReaderGroups() {
        return aggregateGroups(getRole(READERS));
    }

    public void addReaderGroups(Long[] groupIds) {
        addGroups(READERS, groupIds);
    }

    public ContentRoleMap copy() {
        ContentRoleMap copy = new ContentRoleMap();
        for (ContentRole role : getRoles()) {
            copy.addRole(role.copy());
        }
        copy.setSecurity(getSecurity());
        copy.setAggregateSecurity(getAggregateSecurity());
        return copy;
    }

    private void addGroups(String roleName, Long[] groupIds) {
        ContentRole role = getRole(roleName);
        Set<Long> groups = new LinkedHashSet<>(Arrays.asList(role.getGroups()));
        groups.addAll(Arrays.asList(groupIds));
        role.setGroups(groups.toArray(new Long[0]));
    }

    private static Long[] aggregateGroups(ContentRole role) {
        return role.getAggregateGroups() != null ? role.getAggregateGroups() : role.getGroups();
    }

    private static ContentRole copyAsContentRole(Role role) {
        ContentRole contentRole = new ContentRole(role.getName());
        contentRole.setUsers(role.getUsers());
        contentRole.setGroups(role.getGroups());
        contentRole.setAggregateUsers(role.getAggregateUsers());
        contentRole.setAggregateGroups(role.getAggregateGroups());
        return contentRole;
    }
}
