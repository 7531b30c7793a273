// Stand-in for the host platform, not the host: the roles of an object and who is in each.
package com.torneno.suiteapi.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoleMap {
    private final Map<String, Role> roles = new LinkedHashMap<>();
    private Integer security;
    private Integer aggregateSecurity;

    public RoleMap() {
    }

    public RoleMap(String... roleNames) {
        for (String roleName : roleNames) {
            addRole(new Role(roleName));
        }
    }

    public Role[] getRoles() {
        return roles.values().toArray(new Role[0]);
    }

    public Role getRole(String roleName) {
        return roles.get(roleName);
    }

    public void addRole(Role role) {
        roles.put(role.getName(), role);
    }

    /**
     * The actors in a role: roleType "users" and "aggregateUsers" give usernames (String[]),
     * "groups" and "aggregateGroups" group ids (Long[]); null for an unknown role or type.
     */
    public Object[] getActorsInRole(String roleName, String roleType) {
        Role role = roles.get(roleName);
        if (role == null || roleType == null) {
            return null;
        }
        switch (roleType) {
            case "users":
                return role.getUsers();
            case "groups":
                return role.getGroups();
            case "aggregateUsers":
                return role.getAggregateUsers();
            case "aggregateGroups":
                return role.getAggregateGroups();
            default:
                return null;
        }
    }

    public Integer getSecurity() {
        return security;
    }

    public void setSecurity(Integer security) {
        this.security = security;
    }

    public Integer getAggregateSecurity() {
        return aggregateSecurity;
    }

    public void setAggregateSecurity(Integer aggregateSecurity) {
        this.aggregateSecurity = aggregateSecurity;
    }
}
