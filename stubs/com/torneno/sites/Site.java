// Stand-in for the host platform, not the host: a site (a branded set of pages at a URL stub),
// held in the site registry.
package com.torneno.sites;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.security.acl.RoleMap;

public class Site implements IdentifiedObject {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private String urlStub;
    private RoleMap roleMap;

    public Site(Long id, String uuid, String name, String urlStub) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.urlStub = urlStub;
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

    public String getDescription() {
        return description;
    }

    public String getUrlStub() {
        return urlStub;
    }

    /** The site's security role map; null when it has none. */
    public RoleMap getRoleMap() {
        return roleMap;
    }

    public void setRoleMap(RoleMap roleMap) {
        this.roleMap = roleMap;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.SITE;
    }
}
