// Stand-in for the host platform, not the host: a content item (folder, document, knowledge
// center, community, rule, data store config, ...) held in the site registry.
package com.torneno.suiteapi.content;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.suite.SiteRegistry;
import com.torneno.type.AppianTypeLong;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Content implements IdentifiedObject {
    private Long id;
    private String uuid;
    private String name;
    private Integer type;
    private Long parent;
    private String creator;
    private Date createdTimestamp;
    private Integer security = 0;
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

    /** The stand-in keeps no description: nothing reads it. */
    public void setDescription(String description) {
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

    /** The stand-in keeps no visibility: nothing reads it. */
    public void setVisibility(Integer visibility) {
    }

    /** The content's own role map (no aggregate roles); ContentService.getRoleMap adds those. */
    public ContentRoleMap getRoleMap() {
        return roleMap;
    }

    public void setRoleMap(ContentRoleMap roleMap) {
        this.roleMap = roleMap == null ? new ContentRoleMap() : roleMap;
    }

    /** Content is the content ix type; a data store's config content is a data store. */
    @Override
    public Type<?, ?, ?> getIxType() {
        return Integer.valueOf(ContentConstants.TYPE_DATA_STORE_CONFIG).equals(type) ? Type.DATA_STORE : Type.CONTENT;
    }

    /** The core type id of the content's kind (a folder below the rules root is a rule folder). */
    @Override
    public Long getIxCoreTypeId() {
        switch (type == null ? 0 : type) {
            case ContentConstants.TYPE_DOCUMENT:
                return AppianTypeLong.DOCUMENT;
            case ContentConstants.TYPE_FOLDER:
                return isBelowRulesRoot() ? AppianTypeLong.RULE_FOLDER : AppianTypeLong.FOLDER;
            case ContentConstants.TYPE_PERSONAL_KC:
            case ContentConstants.TYPE_KNOWLEDGE_CENTER:
                return 19L;
            case ContentConstants.TYPE_COMMUNITY:
                return 20L;
            case ContentConstants.TYPE_RULE:
                return AppianTypeLong.CONTENT_RULE;
            case ContentConstants.TYPE_DATA_STORE_CONFIG:
                return AppianTypeLong.DATA_STORE;
            default:
                return AppianTypeLong.CONTENT_ITEM;
        }
    }

    @Override
    public Integer getIxContentTypeId() {
        return type;
    }

    private boolean isBelowRulesRoot() {
        Set<Long> seen = new HashSet<>();
        for (Long p = parent; p != null && seen.add(p); ) {
            if (ContentConstants.RULES_ROOT.equals(p)) {
                return true;
            }
            Long id = p;
            p = SiteRegistry.get().find(Content.class, c -> id.equals(c.getId())).map(Content::getParent).orElse(null);
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + uuid + ", " + name + "]";
    }
}
