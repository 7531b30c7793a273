// Stand-in for the host platform, not the host: a content item (folder, document, knowledge
// center, community, rule, data store config, ...) held in the site registry.
package com.torneno.suiteapi.content;

import java.util.Date;

public class Content {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private Integer type;
    private Long parent;
    private String creator;
    private Date createdTimestamp;
    private Date updatedTimestamp;
    private Integer security = 0;
    private Integer visibility;
    private ContentRoleMap roleMap = new ContentRoleMap();

    public Content() {
    }

    protected Content(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The content type, one of the ContentConstants.TYPE_ bits. */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** The id of the parent content; null for a root. */
    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    /** The username of the user who created (published) the content. */
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Date createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public Date getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(Date updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    /** Security flags (bits). */
    public Integer getSecurity() {
        return security;
    }

    public void setSecurity(Integer security) {
        this.security = security;
    }

    public void addSecurity(Integer flags) {
        this.security = (security == null ? 0 : security) | flags;
    }

    public void removeSecurity(Integer flags) {
        this.security = (security == null ? 0 : security) & ~flags;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    /** The content's own role map (no aggregate roles); ContentService.getRoleMap adds those. */
    public ContentRoleMap getRoleMap() {
        return roleMap;
    }

    public void setRoleMap(ContentRoleMap roleMap) {
        this.roleMap = roleMap == null ? new ContentRoleMap() : roleMap;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + uuid + ", " + name + "]";
    }
}
