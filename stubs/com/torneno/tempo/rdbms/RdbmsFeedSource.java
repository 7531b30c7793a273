// Stand-in for the host platform, not the host: the news feed store. Adding an entry gives it an
// id, keeps it in the SiteRegistry and appends one line describing it to
// <logs folder>/news-feed.log (standin.logs.dir, by default <AE home>/logs).
package com.torneno.tempo.rdbms;

import com.torneno.logging.StandInLogs;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.services.ServiceContext;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

public class RdbmsFeedSource {
    private static final Logger LOG = Logger.getLogger(RdbmsFeedSource.class);
    public static final String LOG_FILE = "news-feed.log";

    /**
     * Adds the entry to the feed as the context's user and returns the entry's new id.
     *
     * @throws IllegalArgumentException when there is no feed with that id
     * @throws PrivilegeException       when the user may not post (the stand-in lets every user post)
     */
    public Long addEntry(Long feedId, EventFeedEntry entry, ServiceContext serviceContext) throws PrivilegeException {
        SiteRegistry registry = SiteRegistry.get();
        Feed feed = registry.find(Feed.class, f -> Objects.equals(feedId, f.getId()))
            .orElseThrow(() -> new IllegalArgumentException("No feed with id " + feedId));
        entry.setId(registry.nextId());
        registry.add(entry);

        String line = describe(feed, entry);
        LOG.info(line);
        StandInLogs.appendLine(LOG_FILE, line);
        return entry.getId();
    }

    private static String describe(Feed feed, EventFeedEntry entry) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(entry.getTimestamp() != null
            ? entry.getTimestamp() : new java.util.Date()));
        sb.append(" entry ").append(entry.getId());
        sb.append(" feed=\"").append(feed.getName()).append("\" (").append(feed.getId()).append(')');
        sb.append(" category=").append(entry.getCategory() == null ? null : entry.getCategory().name());
        sb.append(" author=").append(entry.getAuthorUsername());
        sb.append(" source=\"").append(entry.getSource()).append('"');
        sb.append(" icon=").append(entry.getIconDocumentUuid());
        sb.append(" viewers=[").append(describe(entry.getRoleMap())).append(']');
        sb.append(" roleMapLocked=").append(entry.isRoleMapLocked());
        sb.append(" attachments=").append(entry.getFileAttachments().size());
        sb.append(" message=\"").append(oneLine(entry.getMessage())).append('"');
        return sb.toString();
    }

    private static String describe(RoleMap roleMap) {
        if (roleMap == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Set<RoleMapEntry> entries = roleMap.getEntries();
        for (RoleMapEntry roleEntry : entries) {
            String role = roleEntry.getRole().getName();
            if (!roleEntry.getUserUuids().isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(role).append(".users=").append(String.join(",", roleEntry.getUserUuids()));
            }
            if (!roleEntry.getGroupUuids().isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(role).append(".groups=").append(String.join(",", roleEntry.getGroupUuids()));
            }
        }
        return sb.toString();
    }

    private static String oneLine(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
    }
}
