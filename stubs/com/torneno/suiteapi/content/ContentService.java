// Stand-in for the host platform, not the host: the content service. It works on the content
// items of the site registry (creating the system roots on first use) and keeps documents' bytes
// in files under <AE home>/documents/. No privilege checks: every caller acts as an administrator.
package com.torneno.suiteapi.content;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public class ContentService {
    /** The id of the content with the uuid, or null when there is none. */
    public Long getIdByUuid(String uuid) {
        Content content = findByUuid(uuid);
        return content == null ? null : content.getId();
    }

    /**
     * Every content item below the one with the id (not that one) that the filter lets through,
     * depth first, children by id; at most the filter's maximum number of results.
     */
    public Content[] getDescendants(Long id, ContentFilter filter) throws InvalidContentException {
        require(id);
        List<Content> all = registry().all(Content.class);
        List<Content> result = new ArrayList<>();
        collectDescendants(all, id, filter, result, new HashSet<>());
        return result.toArray(new Content[0]);
    }

    /**
     * Registers new content and returns its new id. It gets a new uuid unless it has one; unique
     * asks for a name unique among its parent's children of its type (UNIQUE_FOR_PARENT) or over
     * all content of its type (UNIQUE_FOR_ALL).
     */
    public Long create(Content content, Integer unique)
        throws InvalidContentException, DuplicateUuidException, InsufficientNameUniquenessException, PrivilegeException {
        SiteRegistry registry = registry();
        synchronized (ContentService.class) {
            if (content == null || content.getName() == null || content.getType() == null) {
                throw new InvalidContentException("Content needs a name and a type: " + content);
            }
            if (content.getParent() != null && find(content.getParent()) == null) {
                throw new InvalidContentException("No parent content with id " + content.getParent());
            }
            if (content.getUuid() == null) {
                content.setUuid(registry.newUuid());
            } else if (findByUuid(content.getUuid()) != null) {
                throw new DuplicateUuidException("Content with uuid " + content.getUuid() + " exists");
            }
            if (ContentConstants.UNIQUE_FOR_PARENT.equals(unique) || ContentConstants.UNIQUE_FOR_ALL.equals(unique)) {
                boolean forParent = ContentConstants.UNIQUE_FOR_PARENT.equals(unique);
                boolean taken = registry.find(Content.class, c -> content.getName().equalsIgnoreCase(c.getName())
                    && content.getType().equals(c.getType())
                    && (!forParent || Objects.equals(content.getParent(), c.getParent()))).isPresent();
                if (taken) {
                    throw new InsufficientNameUniquenessException("The name " + content.getName() + " is taken");
                }
            }
            content.setId(registry.nextId());
            content.setCreatedTimestamp(new Date());
            registry.add(content);
            return content.getId();
        }
    }

    /**
     * Registers the document at once (uuid and id resolve from now on) and returns the stream that
     * writes its bytes; close it when done.
     */
    public ContentUploadOutputStream uploadDocument(Document document, Integer unique)
        throws StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException,
        InvalidContentException, AppianStorageException {
        create(document, unique);
        try {
            return openForWriting(document);
        } catch (FileNotFoundException e) {
            registry().remove(document);
            throw new AppianStorageException("Cannot write the file of document " + document.getId(), e);
        }
    }

    /** The document (one version of it) in a one-element array. */
    public Document[] download(Long id, Integer version, Boolean checkOut)
        throws InvalidContentException, InvalidVersionException, PrivilegeException {
        // checkOut is ignored in this stub, unlike Appian, where true also checks the document out
        // to the caller.
        return new Document[] {getDocumentVersion(id, version)};
    }

    /**
     * Deletes the content; content with children only when deleteChildren is true (they go too).
     * A document's file is deleted with it.
     */
    public void delete(Long id, Boolean deleteChildren)
        throws InvalidContentException, HasChildrenException, PrivilegeException {
        Content content = require(id);
        if (isSystemRoot(content)) {
            throw new PrivilegeException("A system root cannot be deleted: " + content.getUuid());
        }
        List<Content> children = registry().all(Content.class, c -> id.equals(c.getParent()));
        if (!children.isEmpty() && !Boolean.TRUE.equals(deleteChildren)) {
            throw new HasChildrenException("Content " + id + " has " + children.size() + " children");
        }
        for (Content child : children) {
            delete(child.getId(), deleteChildren);
        }
        registry().remove(content);
        if (content instanceof Document) {
            File file = ((Document) content).getStorageFile();
            if (file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * A copy of the content's role map; with aggregate true each role also lists its members
     * inherited from the parents (while the role inherits).
     */
    public ContentRoleMap getRoleMap(Long id, Boolean aggregate) throws InvalidContentException, PrivilegeException {
        Content content = require(id);
        ContentRoleMap roleMap = content.getRoleMap().copy();
        roleMap.setSecurity(content.getSecurity());
        if (Boolean.TRUE.equals(aggregate)) {
            for (ContentRole role : roleMap.getRoles()) {
                role.setAggregateGroups(aggregate(content, role.getName(), r -> Arrays.asList(r.getGroups()),
                    new HashSet<>()).toArray(new Long[0]));
                role.setAggregateUsers(aggregate(content, role.getName(), r -> Arrays.asList(r.getUsers()),
                    new HashSet<>()).toArray(new String[0]));
            }
        }
        return roleMap;
    }

    /**
     * Sets the content's role map: replace true puts a copy of it in place of the old one;
     * otherwise its users and groups are added to the old one.
     */
    public void setRoleMap(Long id, ContentRoleMap roleMap, Boolean replace) throws InvalidContentException, PrivilegeException {
        Content content = require(id);
        ContentRoleMap copy = roleMap.copy();
        for (ContentRole role : copy.getRoles()) {
            role.setAggregateGroups(null);
            role.setAggregateUsers(null);
        }
        if (Boolean.TRUE.equals(replace)) {
            content.setRoleMap(copy);
            return;
        }
        ContentRoleMap current = content.getRoleMap();
        for (ContentRole role : copy.getRoles()) {
            ContentRole old = current.getRole(role.getName());
            if (old == null) {
                current.addRole(role);
            } else {
                Set<Long> groups = new LinkedHashSet<>(old.getGroupIds());
                groups.addAll(role.getGroupIds());
                old.setGroups(groups.toArray(new Long[0]));
                Set<String> users = new LinkedHashSet<>(Arrays.asList(old.getUsers()));
                users.addAll(Arrays.asList(role.getUsers()));
                old.setUsers(users.toArray(new String[0]));
            }
        }
    }

    // ----- shared by the stand-in's content services

    protected Document getDocumentVersion(Long id, Integer version)
        throws InvalidContentException, InvalidVersionException {
        Content content = require(id);
        if (!(content instanceof Document)) {
            throw new InvalidContentException("Content " + id + " is not a document");
        }
        Document document = (Document) content;
        if (version != null && !ContentConstants.VERSION_CURRENT.equals(version) && version != document.getVersion()) {
            throw new InvalidVersionException("Document " + id + " has no version " + version);
        }
        return document;
    }

    protected ContentUploadOutputStream openForWriting(Document document) throws FileNotFoundException {
        File file = document.getStorageFile();
        file.getParentFile().mkdirs();
        return new ContentUploadOutputStream(new FileOutputStream(file), document);
    }

    protected Content require(Long id) throws InvalidContentException {
        Content content = id == null ? null : find(id);
        if (content == null) {
            throw new InvalidContentException("No content with id " + id);
        }
        return content;
    }

    protected Content find(Long id) {
        return registry().find(Content.class, c -> id.equals(c.getId())).orElse(null);
    }

    protected Content findByUuid(String uuid) {
        return uuid == null ? null : registry().find(Content.class, c -> uuid.equals(c.getUuid())).orElse(null);
    }

    /** The registry, with the system roots added when absent. */
    protected SiteRegistry registry() {
        SiteRegistry registry = SiteRegistry.get();
        synchronized (ContentService.class) {
            addRootIfAbsent(registry, new Folder(), ContentConstants.KNOWLEDGE_ROOT, ContentConstants.UUID_KNOWLEDGE_ROOT, "Knowledge Root");
            addRootIfAbsent(registry, new Folder(), ContentConstants.RULES_ROOT, ContentConstants.UUID_RULES_ROOT, "Rules Root");
            Content community = new Content();
            community.setType(ContentConstants.TYPE_COMMUNITY);
            addRootIfAbsent(registry, community, ContentConstants.COMMUNITY_ROOT, ContentConstants.UUID_COMMUNITY_ROOT, "Default Community");
            addRootIfAbsent(registry, new Folder(), ContentConstants.DATA_STORE_CONFIGS_ROOT,
                ContentConstants.UUID_DATA_STORE_CONFIGS_ROOT, "Data Store Configs Root");
        }
        return registry;
    }

    private static void addRootIfAbsent(SiteRegistry registry, Content root, Long id, String uuid, String name) {
        if (registry.find(Content.class, c -> id.equals(c.getId())).isEmpty()) {
            root.setId(id);
            root.setUuid(uuid);
            root.setName(name);
            root.setCreator("Administrator");
            root.setCreatedTimestamp(new Date());
            registry.add(root);
        }
    }

    private static boolean isSystemRoot(Content content) {
        return content.getId() != null && content.getId() <= ContentConstants.DATA_STORE_CONFIGS_ROOT;
    }

    private void collectDescendants(List<Content> all, Long parentId, ContentFilter filter, List<Content> result, Set<Long> seen) {
        if (!seen.add(parentId)) {
            return;
        }
        all.stream()
            .filter(c -> parentId.equals(c.getParent()))
            .sorted(Comparator.comparing(Content::getId))
            .forEach(child -> {
                if (filter.getMaxResults() >= 0 && result.size() >= filter.getMaxResults()) {
                    return;
                }
                if (filter.matches(child)) {
                    result.add(child);
                }
                collectDescendants(all, child.getId(), filter, result, seen);
            });
    }

    /** The role's own members and, while it inherits, those of the parents. */
    private <T> Set<T> aggregate(Content content, String roleName, Function<ContentRole, List<T>> members, Set<Long> seen) {
        Set<T> result = new LinkedHashSet<>();
        ContentRole role = content.getRoleMap().getRole(roleName);
        if (role == null || !seen.add(content.getId())) {
            return result;
        }
        result.addAll(members.apply(role));
        if (role.isInherit() && content.getParent() != null) {
            Content parent = find(content.getParent());
            if (parent != null) {
                result.addAll(aggregate(parent, roleName, members, seen));
            }
        }
        return result;
    }
}
