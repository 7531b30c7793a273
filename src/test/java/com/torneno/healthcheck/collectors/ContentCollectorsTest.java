/*
 * Checks the content collectors against a content tree built through ContentService. The tree
 * holds nested rule folders with a rule and a constant, a knowledge center, and two data stores,
 * one with two entities. The roles helper gives items their role maps. Running the five content
 * collector types writes one CSV per kind, and the test compares chosen columns, including each
 * item's parent UUID, role data and counts.
 */
package com.torneno.healthcheck.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.collectors.contentCollectors.DataStoreCollector;
import com.torneno.healthcheck.collectors.contentCollectors.DataStoreEntityCollector;
import com.torneno.healthcheck.collectors.contentCollectors.DocumentFolderCollector;
import com.torneno.healthcheck.collectors.contentCollectors.RuleCollector;
import com.torneno.healthcheck.collectors.contentCollectors.RuleFolderCollector;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.external.config.content.DataStoreConfigContent;

import java.util.List;

import org.junit.Test;

public class ContentCollectorsTest extends CollectorTestSupport {
    /**
     * Set at the start of the test from the legacy service provider; add and roles both use it.
     */
    private ContentService cs;

    /**
     * Stores the content and returns the same object, whose id and UUID the test reads afterwards.
     */
    private <T extends Content> T add(T content) throws Exception {
        cs.create(content, null);
        return content;
    }

    /**
     * Builds a role map in which one role lists the given groups, with inheritance off and
     * allowForAll as given.
     */
    private void roles(Content content, String role, boolean allowForAll, Long... groups) throws Exception {
        ContentRoleMap roleMap = new ContentRoleMap();
        roleMap.getRole(role).setGroups(groups);
        roleMap.getRole(role).setInherit(false);
        roleMap.getRole(role).setAllowForAll(allowForAll);
        cs.setRoleMap(content.getId(), roleMap, true);
    }

    @Test
    public void rulesFoldersDocumentFoldersAndDataStoresAreWrittenFromTheContentTree() throws Exception {
        cs = context.getBean(LegacyServiceProvider.class).getContentService();
        Group editors = SiteRegistry.get().add(new Group("Editors"));
        // Parent sits under the rules root and Child under Parent; the rule-folders file lists
        // Parent first.
        Folder parent = add(new Folder(ContentConstants.RULES_ROOT, "Parent"));
        Folder child = add(new Folder(parent.getId(), "Child"));
        // Child's readers are the editors, shown in its Role Map as readers.groups followed by the
        // group UUID.
        roles(child, ContentRoleMap.READERS, false, editors.getId());
        add(new Rule(child.getId(), "R_one"));
        add(new Constant(parent.getId(), "C_two"));
        KnowledgeCenter kc = add(new KnowledgeCenter(ContentConstants.COMMUNITY_ROOT, "Docs"));
        // Needing access approval makes the auto-approved column false, and the authors role gives
        // one author group.
        kc.setRequiresAccessApproval(true);
        roles(kc, ContentRoleMap.AUTHORS, false, editors.getId());
        Datatype type = SiteRegistry.get().add(new Datatype(SiteRegistry.get().nextId(), "T_Order", "urn:t"));
        // The open store, readable by all, shows Viewers as ALL_USERS with 2 entities; the closed
        // store lists one group and has 0 entities.
        roles(add(new DataStoreConfigContent(new PersistedDataStoreConfig("ds-open", "Open", "jdbc/A")
                .addEntity(new PersistedEntity("e1", "orders", type.getId()))
                .addEntity(new PersistedEntity("e2", "lines", type.getId())))), ContentRoleMap.READERS, true);
        roles(add(new DataStoreConfigContent(new PersistedDataStoreConfig("ds-closed", "Closed", "jdbc/B"))),
                ContentRoleMap.READERS, false, editors.getId());

        // All five collectors finish.
        assertEquals(5, collect(DataStoreCollector.class, DataStoreEntityCollector.class, DocumentFolderCollector.class,
                RuleCollector.class, RuleFolderCollector.class));

        assertEquals(List.of("Parent|" + ContentConstants.UUID_RULES_ROOT, "Child|" + parent.getUuid()),
                column("rule-folders", "Name", "Parent UUID"));
        String childRoles = rows("rule-folders").get(1).get("Role Map");
        assertTrue(childRoles, childRoles.contains("readers.groups=" + editors.getUuid() + "\n"));
        assertEquals(List.of(child.getUuid() + "|R_one|Rule", parent.getUuid() + "|C_two|Constant"),
                column("rules", "Rule Folder UUID", "Name", "Type"));
        assertEquals(List.of("Docs|" + ContentConstants.UUID_COMMUNITY_ROOT + "|Knowledge Center|1|false"), column("document-folders", "Name", "Parent UUID", "Type", "# of Author Groups",
                "Is KC Auto Approved for Read Only Access?"));
        assertEquals(List.of("Open|ALL_USERS|jdbc/A|2", "Closed|1|jdbc/B|0"),
                column("data-stores", "Name", "Viewers", "Datasource Key", "# of Entities"));
        // Each entity row names its data type by qualified name and its owning data store by name.
        assertEquals(List.of("orders|{urn:t}T_Order|Open", "lines|{urn:t}T_Order|Open"),
                column("data-store-entities", "Name", "Data Type UUID", "Data Store Name"));
    }
}
