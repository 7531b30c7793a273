// Stand-in for the host platform, not the host: the security of an object (e.g. a process model
// or its folder): its own role map, the role map it passes on, and whether it inherits.
package com.torneno.suiteapi.common;

public class Security {
    private RoleMap nativeRoleMap;
    private RoleMap inheritable;
    private boolean doesInherit;

    public Security() {
        this(new RoleMap(), new RoleMap(), false);
    }

    public Security(RoleMap nativeRoleMap, RoleMap inheritable, boolean doesInherit) {
        this.nativeRoleMap = nativeRoleMap;
        this.inheritable = inheritable;
        this.doesInherit = doesInherit;
    }

    public RoleMap getNative() {
        return nativeRoleMap;
    }

    public RoleMap getInheritable() {
        return inheritable;
    }

    public boolean isDoesInherit() {
        return doesInherit;
    }
}
