// Stand-in for the host platform, not the host: one role of a role map with the users (by
// username) and groups (by id) in it, directly and with inherited ones ("aggregate").
package com.torneno.suiteapi.common;

public class Role {
    private final String name;
    private String[] users = new String[0];
    private Long[] groups = new Long[0];
    private String[] aggregateUsers;
    private Long[] aggregateGroups;

    public Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users == null ? new String[0] : users;
    }

    public Long[] getGroups() {
        return groups;
    }

    public void setGroups(Long[] groups) {
        this.groups = groups == null ? new Long[0] : groups;
    }

    /** Null when not computed. */
    public String[] getAggregateUsers() {
        return aggregateUsers;
    }

    public void setAggregateUsers(String[] aggregateUsers) {
        this.aggregateUsers = aggregateUsers;
    }

    /** Null when not computed. */
    public Long[] getAggregateGroups() {
        return aggregateGroups;
    }

    public void setAggregateGroups(Long[] aggregateGroups) {
        this.aggregateGroups = aggregateGroups;
    }
}
