// Stand-in for the host platform, not the host: the small sample site that the start puts into the
// registry when nothing else has filled it, with the plugins whose jars are in the plugin folder.
package com.torneno.suite;

import com.atlassian.plugin.Plugin;
import com.torneno.ix.Type;
import com.torneno.plugins.PluginConfigurationImpl;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.sites.Site;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.process.ActivityClass;
import com.torneno.suiteapi.process.Connection;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessModelFolder;
import com.torneno.suiteapi.process.ProcessNode;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.external.config.content.DataStoreConfigContent;
import com.torneno.uicontainer.UiContainer;

import java.io.File;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SampleSite {
    private SampleSite() {
    }

    public static void fill(SiteRegistry registry) {
        registry.add(new User("admin", "Ada", "Admin", "admin@example.com", UserProfile.USER_TYPE_SYS_ADMIN));
        registry.add(new User("viewer", "Vic", "Viewer", "viewer@example.com", UserProfile.USER_TYPE_BASIC));
        registry.add(new User("basic", "Bea", "Basic", "basic@example.com", UserProfile.USER_TYPE_BASIC));
        Group viewers = registry.add(new Group(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupName(),
                SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupUuid()).addMemberUser("viewer"));

        Folder ruleFolder = content(registry, new Folder(ContentConstants.RULES_ROOT, "Sample Rules"));
        Rule rule = content(registry, new Rule(ruleFolder.getId(), "SMP_greeting"));
        Constant constant = content(registry, new Constant(ruleFolder.getId(), "SMP_MAX_ITEMS"));
        // Knowledge centers live in a community: the document folder collector walks the community root.
        content(registry, new KnowledgeCenter(ContentConstants.COMMUNITY_ROOT, "Sample Documents"));
        Datatype customer = registry.add(new Datatype(registry.nextId(), "SMP_Customer", "urn:com:torneno:types:sample",
                new NamedTypedValue("id", AppianTypeLong.INTEGER), new NamedTypedValue("name", AppianTypeLong.STRING)));
        DataStoreConfigContent dataStore = content(registry, new DataStoreConfigContent(
                new PersistedDataStoreConfig(registry.newUuid(), "Sample Data Store", "jdbc/Sample")
                        .addEntity(new PersistedEntity(registry.newUuid(), "customers", customer.getId()))));

        ProcessModelFolder modelFolder = registry.add(new ProcessModelFolder("Sample Models", "admin"));
        ProcessModel model = registry.add(new ProcessModel(new LocaleString("Sample Onboarding"), modelFolder.getId(), "admin"));
        model.setProcessName(new LocaleString("Onboarding of a customer"));
        ProcessNode start = new ProcessNode(1L, new LocaleString("Start"), new ActivityClass("core.0", "Start Node", 0L, 0L));
        start.setConnections(new Connection[]{new Connection(1L, 2L)});
        model.setProcessNodes(new ProcessNode[]{start,
            new ProcessNode(2L, new LocaleString("End"), new ActivityClass("core.1", "End Node", 0L, 0L))});

        Site site = registry.add(new Site(registry.nextId(), registry.newUuid(), "Sample Site", "sample"));
        UiContainer report = registry.add(new UiContainer(registry.nextId(), registry.newUuid(), "Sample Report",
                "samplereport", "a!textField(label: \"Customers\")", false));
        registry.add(new Plugin("com.torneno.sample.plugin", "Sample Plugin", "1.0.0")).addModuleDescriptor("sample-function");
        installPluginJars(registry);

        registry.add(new Application(registry.nextId(), registry.newUuid(), "Sample Application"))
                .getAssociatedObjects().getGlobalIdMap()
                .add(Type.CONTENT, ruleFolder.getUuid()).add(Type.CONTENT, rule.getUuid()).add(Type.CONTENT, constant.getUuid())
                .add(Type.DATA_STORE, dataStore.getUuid()).add(Type.DATATYPE, customer.getQualifiedName())
                .add(Type.GROUP, viewers.getUuid()).add(Type.PROCESS_MODEL_FOLDER, modelFolder.getUuid())
                .add(Type.PROCESS_MODEL, model.getUuid()).add(Type.SITE, site.getUuid()).add(Type.TEMPO_REPORT, report.getUuid());
    }

    /**
     * Installs each jar in the plugin folder that has an appian-plugin.xml (its key, name and version, and each child
     * element with a key but plugin-info as a module), as the host does on start.
     */
    private static void installPluginJars(SiteRegistry registry) {
        File[] jars = ConfigurationFactory.getConfiguration(PluginConfigurationImpl.class).getPluginDirectory().listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try (ZipFile zip = new ZipFile(jar)) {
                ZipEntry descriptor = zip.getEntry("appian-plugin.xml");
                if (descriptor != null) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(descriptor)).getDocumentElement();
                    NodeList version = root.getElementsByTagName("version");
                    Plugin plugin = registry.add(new Plugin(root.getAttribute("key"), root.getAttribute("name"),
                            version.getLength() > 0 ? version.item(0).getTextContent().trim() : null));
                    plugin.setJarFile(jar);
                    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child instanceof Element && ((Element) child).hasAttribute("key") && !"plugin-info".equals(child.getNodeName())) {
                            plugin.addModuleDescriptor(((Element) child).getAttribute("key"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(SampleSite.class).warn("Plugin jar " + jar + " not installed: " + e);
            }
        }
    }

    /** Adds content the way the content service creates it: new id, a uuid unless it has one, admin as creator. */
    private static <T extends Content> T content(SiteRegistry registry, T content) {
        content.setId(registry.nextId());
        if (content.getUuid() == null) {
            content.setUuid(registry.newUuid());
        }
        content.setCreator("admin");
        content.setCreatedTimestamp(new Date());
        return registry.add(content);
    }
}
