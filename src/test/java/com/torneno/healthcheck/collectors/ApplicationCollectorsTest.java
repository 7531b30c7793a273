/*
 * Checks that collectors turn registry objects into CSV rows. Sites, tempo reports and data types
 * are collected together with the application collector, whose rows name each object linked to an
 * application, and the groups collector counts users per group. collect runs every registered
 * collector that matches one of the given types, in context order, and returns how many finished;
 * column and rows read the files written.
 */
package com.torneno.healthcheck.collectors;

import static org.junit.Assert.assertEquals;

import com.torneno.healthcheck.collectors.applicationCollectors.ApplicationCollector;
import com.torneno.healthcheck.collectors.datatypeCollectors.DatatypeCollector;
import com.torneno.healthcheck.collectors.rdbmsCollectors.SitesCollector;
import com.torneno.healthcheck.collectors.rdbmsCollectors.TempoReportCollector;
import com.torneno.ix.Type;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.sites.Site;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.applications.ApplicationAction;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.uicontainer.UiContainer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ApplicationCollectorsTest extends CollectorTestSupport {
    @Test
    public void applicationsAndTheirObjectsAreNamedFromTheSitesReportsAndDatatypesCollectedBefore() throws Exception {
        SiteRegistry registry = SiteRegistry.get();
        Group designers = registry.add(new Group("Designers"));
        Site portal = registry.add(new Site(registry.nextId(), registry.newUuid(), "Portal", "portal"));
        // Grants the viewer role to Designers; the Role Map column shows it as viewer.groupUuids
        // followed by the group UUID and a newline.
        portal.setRoleMap(RoleMap.builder().groups(new Role("viewer"), new Long[] {designers.getId()}).build());
        // Tasks is a task report and Sales is not, which the Is Task Report column shows as true
        // and false.
        UiContainer tasks = registry.add(new UiContainer(registry.nextId(), registry.newUuid(), "Tasks", "tasks", "a!x()", true));
        UiContainer sales = registry.add(new UiContainer(registry.nextId(), registry.newUuid(), "Sales", "sales", "a!y()", false));
        Datatype order = registry.add(new Datatype(registry.nextId(), "T_Order", "urn:t",
                new NamedTypedValue("id", AppianTypeLong.INTEGER), new NamedTypedValue("note", AppianTypeLong.STRING)));
        // The web service flag appears as Source WEB_SERVICE, next to the two fields.
        order.setFlags(DatatypeProperties.FLAG_WEB_SERVICE);
        ProcessModel model = registry.add(new ProcessModel(new LocaleString("Approve"), null, "admin"));
        Application alpha = registry.add(new Application(registry.nextId(), registry.newUuid(), "alpha"));
        // alpha links five objects: a site, a tempo report, a data type by qualified name, a
        // process model and a group.
        alpha.getAssociatedObjects().getGlobalIdMap().add(Type.SITE, portal.getUuid()).add(Type.TEMPO_REPORT, sales.getUuid())
                .add(Type.DATATYPE, order.getQualifiedName()).add(Type.PROCESS_MODEL, model.getUuid()).add(Type.GROUP, designers.getUuid());
        // One action points at the linked model; the other points at a UUID that belongs to no
        // object of the application.
        alpha.setActions(new ApplicationAction[] {new ApplicationAction(model.getUuid(), "Start approval"),
            new ApplicationAction("not-in-app", "Elsewhere")});
        alpha.getRoleMap().setAdministratorGroups(new Long[] {designers.getId()});
        // Zeta links nothing, so all of its counts are zero.
        registry.add(new Application(registry.nextId(), registry.newUuid(), "Zeta"));

        // The filter keeps each registered collector that is an instance of any listed type; 5 of
        // them must finish here.
        assertEquals(5, collect(SitesCollector.class, TempoReportCollector.class, DatatypeCollector.class, ApplicationCollector.class));

        assertEquals(List.of("Portal|viewer.groupUuids=" + designers.getUuid() + "\n"), column("sites", "Name", "Role Map"));
        // Sales comes first although Tasks was added first.
        assertEquals(List.of("Sales|" + sales.getId() + "|false", "Tasks|" + tasks.getId() + "|true"),
                column("tempo-reports", "Name", "Local ID", "Is Task Report"));
        assertEquals(List.of("{urn:t}T_Order|2|WEB_SERVICE"), column("data-types", "UUID", "# of Fields", "Source"));
        // For alpha: 5 objects, 1 administrator group, 2 actions and 1 process model.
        assertEquals(List.of("alpha|5|1|2|1", "Zeta|0|0|0|0"), column("applications", "Name", "# of Objects",
                "# of Administrator Groups", "# of Actions", "# of Process Models"));
        // the action whose process model is not in the application gets no row
        assertEquals(List.of("Approve processModel", "Designers group", "Portal site", "Sales tempoReport",
                "Start approval action", "T_Order datatype"), rows("application-objects").stream()
                .map(r -> r.get("Name") + " " + r.get("Object Type")).sorted().collect(Collectors.toList()));
    }

    @Test
    public void groupsCountActiveUsersAndActiveAdministrators() throws Exception {
        SiteRegistry registry = SiteRegistry.get();
        registry.add(new User("ann"));
        // Root is an active system administrator and gone is an inactive one.
        registry.add(new User("root", "R", "Oot", "root@example.com", UserProfile.USER_TYPE_SYS_ADMIN));
        registry.add(new User("gone", "G", "One", "gone@example.com", UserProfile.USER_TYPE_SYS_ADMIN)).setActive(false);

        // One collector finishes and writes two group rows, with 3 and 2 users in that order.
        assertEquals(1, collect(GroupsCollector.class));
        assertEquals(List.of("3", "2"), column("groups", "# of Users"));
    }
}
