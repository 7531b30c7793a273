/*
 * Builds a small process landscape in the shared registry and runs the folder, sizing and model
 * collectors over it. The landscape has a secured folder, two models (Quote, whose subprocess node
 * starts Invoice asynchronously), two processes of Quote with one task each, and two engines. Each
 * assertion then reads one report's named columns, joined by "|", and compares them to values
 * traced from that setup. The setup fixes both row order and content: models in creation order,
 * nodes in array order, and one sizing row per model and engine.
 */
package com.torneno.healthcheck.collectors;

import static org.junit.Assert.assertEquals;

import com.torneno.healthcheck.collectors.processCollectors.ProcessModelCollector;
import com.torneno.healthcheck.collectors.processCollectors.ProcessModelFolderCollector;
import com.torneno.healthcheck.collectors.processCollectors.ProcessModelSizingCollector;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.process.ActivityClass;
import com.torneno.suiteapi.process.ActivityClassParameter;
import com.torneno.suiteapi.process.Connection;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessModelFolder;
import com.torneno.suiteapi.process.ProcessNode;
import com.torneno.suiteapi.process.ProcessSummary;
import com.torneno.suiteapi.process.TaskSummary;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

public class ProcessCollectorsTest extends CollectorTestSupport {
    @Override
    protected String settings() {
        // The two engines give each model two sizing rows, 00 and 01.
        return "standin.process.engines=2\nstandin.process.autoArchive=false\n";
    }

    /**
     * The node's activity class id is "core." plus its GUI id, and its connections are set as
     * given, possibly none.
     */
    private static ProcessNode node(long guiId, String name, Connection... connections) {
        ProcessNode node = new ProcessNode(guiId, new LocaleString(name), new ActivityClass("core." + guiId, name, 0L, 0L));
        node.setConnections(connections);
        return node;
    }

    /**
     * Gives the ADMIN_OWNER role exactly one group, so a folder or model secured with it reports
     * one administrator group.
     */
    private static RoleMap adminGroup(Group group) {
        RoleMap roleMap = new RoleMap("ADMIN_OWNER");
        roleMap.getRole("ADMIN_OWNER").setGroups(new Long[] {group.getId()});
        return roleMap;
    }

    @Test
    public void foldersModelsNodesConnectionsTasksAndSizingComeFromTheModelsAndTheirProcesses() throws Exception {
        SiteRegistry registry = SiteRegistry.get();
        Group owners = registry.add(new Group("Owners"));
        ProcessModelFolder folder = registry.add(new ProcessModelFolder("Sales", "admin"));
        folder.setSecurity(new Security(adminGroup(owners), new RoleMap(), false));
        ProcessModel quote = registry.add(new ProcessModel(new LocaleString("Quote"), folder.getId(), "admin"));
        ProcessModel invoice = registry.add(new ProcessModel(new LocaleString("Invoice"), folder.getId(), "admin"));
        // Invoice gets a single Start node and no security or cleanup settings, which is why its
        // row expects 1 node, 0 groups and the SYSTEM_DEFAULT / -1 cleanup values.
        invoice.setProcessNodes(new ProcessNode[] {node(1, "Start")});
        // a subprocess node starting Invoice asynchronously
        ProcessNode review = new ProcessNode(2L, new LocaleString("Review"), new ActivityClass("internal.38", "Sub-Process", 0L, 0L));
        // The pmUUID parameter becomes the node's Target Model UUID, and isAsynchronous set to 1
        // becomes "true" in the nodes report.
        review.getActivityClass().setParameters(new ActivityClassParameter[] {
            new ActivityClassParameter("pmUUID", invoice.getUuid()), new ActivityClassParameter("isAsynchronous", 1L)});
        review.setConnections(new Connection[] {new Connection(2L, 3L)});
        // The exception flow back to node 1 is reported as a third connection whose Exception Flow
        // is true, listed after the two normal connections.
        review.setExceptionFlow(new Connection(2L, 1L));
        quote.setProcessNodes(new ProcessNode[] {node(1, "Start", new Connection(1L, 2L)), review, node(3, "End")});
        quote.setSecurity(new Security(adminGroup(owners), new RoleMap(), false));
        quote.setCleanupAction(ProcessModel.CLEANUP_AUTO_DELETE);
        quote.setAutoDeleteDelay(5);
        // late starts at 2000 and is active, while early starts at 1000 and is completed; the
        // sizing rows depend on which engine each one lands on.
        ProcessSummary late = registry.add(new ProcessSummary(quote.getId(), "Q1", "admin", ProcessSummary.STATUS_ACTIVE, new Timestamp(2000)));
        ProcessSummary early = registry.add(new ProcessSummary(quote.getId(), "Q2", "admin", ProcessSummary.STATUS_COMPLETED, new Timestamp(1000)));
        TaskSummary done = registry.add(new TaskSummary(late.getId(), "Review", new Timestamp(3000)));
        done.setAcceptedTime(new Timestamp(4000));
        done.setCompletedTime(new Timestamp(5000));
        // This task is never accepted or completed, so its Accepted Time and Completed Time
        // columns come out empty.
        TaskSummary open = registry.add(new TaskSummary(early.getId(), "Review", new Timestamp(1500)));

        // All three collectors are expected to succeed.
        assertEquals(3, collect(ProcessModelFolderCollector.class, ProcessModelSizingCollector.class, ProcessModelCollector.class));

        // The Role Map column lists each role's groups as role.groups=group UUID, each entry
        // ending in a newline.
        assertEquals(List.of(folder.getUuid() + "|ADMIN_OWNER.groups=" + owners.getUuid() + "\n"),
                column("process-model-folders", "UUID", "Role Map"));
        assertEquals(List.of("Quote|" + folder.getUuid() + "|3|1|AUTO_DELETE|5", "Invoice|" + folder.getUuid() + "|1|0|SYSTEM_DEFAULT|-1"),
                column("process-models", "Name", "Process Model Folder UUID", "# of Nodes", "# of Administrator Groups",
                        "Cleanup Action", "Cleanup Delay"));
        // Nodes are reported per model in model order: Quote's Start, Review and End, then
        // Invoice's Start. Only the subprocess node has a target and flags, and the others show
        // NA.
        assertEquals(List.of("Start|NA|NA|NA", "Review|" + invoice.getUuid() + "|true|NO_CDTS", "End|NA|NA|NA", "Start|NA|NA|NA"),
                column("process-nodes", "Name", "Target Model UUID", "Asynchronous", "CDTs By Reference"));
        assertEquals(List.of("1|2|false", "2|3|false", "2|1|true"), column("process-connections", "Start GUIID", "End GUIID", "Exception Flow"));
        // Times are reported as epoch milliseconds; for example, new Timestamp(3000) appears as
        // 3000.
        assertEquals(List.of(done.getUuid() + "|3000|4000|5000", open.getUuid() + "|1500||"),
                column("process-tasks", "Task UUID", "Assigned Time", "Accepted Time", "Completed Time"));
        // one row per model and engine, the last model's too; a process runs on engine (id % 2)
        String one = late.getId() % 2 == 0 ? "1|0" : "0|1";
        // Reversing the three characters turns "1|0" into "0|1", the counts expected on the other
        // engine. Invoice's rows on both engines are all zeros.
        assertEquals(List.of("00|Quote|3|" + one, "01|Quote|3|" + new StringBuilder(one).reverse(), "00|Invoice|0|0|0", "01|Invoice|0|0|0"),
                column("process-model-sizing", "EXEC ID", "Process Model Name", "Node Count", "Active Processes", "Completed Processes"));
    }
}
