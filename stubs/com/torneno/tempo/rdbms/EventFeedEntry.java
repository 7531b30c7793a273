// Stand-in for the host platform, not the host: a news feed entry posted by the system (category,
// author, message, time, who may see it, icon, source, attachments); it gets its id when added.
package com.torneno.tempo.rdbms;

import com.torneno.security.acl.RoleMap;
import com.torneno.tempo.common.FeedEntryCategory;
import com.torneno.type.refs.DocumentRef;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class EventFeedEntry {
    private Long id;
    private final FeedEntryCategory category;
    private final String authorUsername;
    private final String message;
    private final Timestamp timestamp;
    private final RoleMap roleMap;
    private boolean roleMapLocked;
    private String iconDocumentUuid;
    private String source;
    private List<DocumentRef> fileAttachments = new ArrayList<>();

    /**
     * @param locked whether the entry is closed to comments (not kept: nothing reads it)
     */
    public EventFeedEntry(FeedEntryCategory category, String authorUsername, String message, Timestamp timestamp,
                          boolean locked, RoleMap roleMap) {
        this.category = category;
        this.authorUsername = authorUsername;
        this.message = message;
        this.timestamp = timestamp;
        this.roleMap = roleMap;
    }

    /** Null until the entry is added to a feed. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public FeedEntryCategory getCategory() {
        return category;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public RoleMap getRoleMap() {
        return roleMap;
    }

    public boolean isRoleMapLocked() {
        return roleMapLocked;
    }

    public void setRoleMapLocked(boolean roleMapLocked) {
        this.roleMapLocked = roleMapLocked;
    }

    public String getIconDocumentUuid() {
        return iconDocumentUuid;
    }

    public void setIconDocumentUuid(String iconDocumentUuid) {
        this.iconDocumentUuid = iconDocumentUuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<DocumentRef> getFileAttachments() {
        return fileAttachments;
    }

    public void setFileAttachments(List<DocumentRef> fileAttachments) {
        this.fileAttachments = fileAttachments == null ? new ArrayList<>() : new ArrayList<>(fileAttachments);
    }
}
