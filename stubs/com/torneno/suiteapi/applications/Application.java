// Stand-in for the host platform, not the host: an application: its design objects (global ids
// by ix type), navigation items, actions and role map, held in the site registry.
package com.torneno.suiteapi.applications;

import com.torneno.ix.GlobalIdMap;
import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.ix.TypeIxTypeResolver;

import java.util.Collections;
import java.util.Set;

public class Application implements IdentifiedObject {
    private Long id;
    private String uuid;
    private String name;
    private String lastModifiedBy;
    private boolean published;
    private boolean isDefault;
    private boolean system;
    private Boolean isPublic = Boolean.FALSE;
    private final AssociatedObjects associatedObjects = new AssociatedObjects();
    private ApplicationNavigationItem[] navigationItems = new ApplicationNavigationItem[0];
    private ApplicationAction[] actions = new ApplicationAction[0];
    private ApplicationRoleMap roleMap = new ApplicationRoleMap();

    public Application(Long id, String uuid, String name) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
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

    /** The username of the last user who changed it. */
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSystem() {
        return system;
    }

    public Boolean getPublic() {
        return isPublic;
    }

    /** The design objects of the application; add to its global id map to add objects. */
    public AssociatedObjects getAssociatedObjects() {
        return associatedObjects;
    }

    /** The global ids of the application's objects of one core type id (an AppianTypeLong). */
    public Set<?> getObjectsByType(Long coreTypeId) {
        Type<?, ?, ?> ixType;
        try {
            ixType = TypeIxTypeResolver.getIxType(coreTypeId);
        } catch (IllegalArgumentException e) {
            return Collections.emptySet();
        }
        return associatedObjects.getGlobalIdMap().get(ixType);
    }

    public ApplicationNavigationItem[] getNavigationItems() {
        return navigationItems;
    }

    public ApplicationAction[] getActions() {
        return actions;
    }

    public void setActions(ApplicationAction[] actions) {
        this.actions = actions == null ? new ApplicationAction[0] : actions;
    }

    /** The role map as stored; ApplicationService.getRoleMap reads it. */
    public ApplicationRoleMap getRoleMap() {
        return roleMap;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.APPLICATION;
    }

    /** The objects associated with an application. */
    public static class AssociatedObjects {
        private final GlobalIdMap globalIdMap = new GlobalIdMap();

        public GlobalIdMap getGlobalIdMap() {
            return globalIdMap;
        }
    }
}
