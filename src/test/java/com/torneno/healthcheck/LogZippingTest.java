/*
 * Builds a logs tree of recent, old, gzip, access-log, blocked, excluded and unmatched files, runs
 * a health check, and reads the stored collection zip to check which entries it holds and with
 * what text. Three modes are covered: the local logs folder, a shared logs folder with two
 * servers, and the site logging service with a node name. The same expectations apply in each mode
 * under a different entry prefix: gzip files decompressed under their name without ".gz", and the
 * access log replaced by duration and status counts. Other tests check the messages of
 * isFileCollectedByHealthCheck and the environment check that refuses to start a run.
 */
package com.torneno.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.content.ExtendedContentService;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.persistence.HealthCheck.Status;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

/** The zip step's log selection in its three modes, the file-collection debug function and the environment check. */
public class LogZippingTest extends HostTestSupport {
    /** The log files every rule-selected entry below comes from (relative names under one logs folder). */
    private static final List<String> SELECTED = List.of("db_engine.log", "db_rotated.log", "login-audit.csv",
            "perflogs/sail_details.csv", "tomcat-access.aggregated");

    /**
     * Parent folders are created first, for names such as "audit/api_key.csv". The modification
     * time is set daysOld days back, which the age limits of the rules compare against.
     */
    private static File write(File dir, String name, String text, int daysOld) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return file;
    }

    /**
     * The file keeps its current modification time, so age rules let it through. In the zip it
     * appears without ".gz", its content decompressed.
     */
    private static void writeGzip(File dir, String name, String text) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(new File(dir, name).toPath()))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Current and old files, .gz files, an access log, a blocked folder, an exclusion and files no rule names. */
    private static void makeLogs(File logs) throws IOException {
        write(logs, "db_engine.log", "engine started\n", 0);
        // Ten days old against its rule's 7 days, so it is left out.
        write(logs, "db_old.log", "too old for its 7 days\n", 10);
        // Six days old against a 5-day limit, so it is left out too.
        write(logs, "audit/api_key.csv", "too old for its 5 days\n", 6);
        writeGzip(logs, "db_rotated.log.gz", "rotated engine\n");
        writeGzip(logs, "login-audit.csv.gz", "user,time\n");
        // The three requests take 0.3, 1.3 and 0.05 seconds with statuses 200, 200 and 404.
        // assertSelectedLogs expects one count in each of the 0.1, 0.5 and 1.5 duration buckets,
        // and status counts of 200=2 and 404=1.
        write(logs, "tomcat-access.log", "#Fields: date time c-ip cs-method sc-status time-taken\n"
                + "2026-01-01 10:00:00 1.2.3.4 GET 200 0.3\n2026-01-01 10:00:01 1.2.3.4 GET 200 1.3\n"
                + "2026-01-01 10:00:02 1.2.3.4 GET 404 0.05\n", 0);
        write(logs, "perflogs/sail_details.csv", "ts,sail\n", 0);
        // The file name would match the db_ rule, but the rdbms folder blocks it.
        write(logs, "rdbms/db_blocked.log", "blocked\n", 0);
        write(logs, "checkEngine.log", "excluded by rule\n", 0);
        write(logs, "archive.zip", "excluded by rule\n", 0);
        // No rule names this file, so it never reaches the zip.
        write(logs, "random.txt", "no rule\n", 0);
    }

    /** Starts a run, waits for it and returns the zip's entries (hc-* files apart) with their text. */
    private Map<String, String> runAndReadZip(List<String> hcFolders) throws Exception {
        HealthCheckService service = context.getBean(HealthCheckService.class);
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        // The run is started by the admin; with no automatic approval it is expected to complete
        // after collection alone.
        RunLifecycleTest.waitFor(() -> service.getLast().getStatus() == Status.COMPLETED, 60);
        ExtendedContentService contents = context.getBean(ExtendedContentService.class);
        Document zip = (Document) contents.getVersion(contents.getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA"), ContentConstants.VERSION_CURRENT);
        Map<String, String> logs = new TreeMap<>();
        try (ZipFile zipFile = new ZipFile(zip.accessAsReadOnlyFile())) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                String name = entry.getName();
                // The run's own hc-* files are checked separately: each must sit in one of the
                // expected folders, such as "shared-logs/localhost" for
                // "shared-logs/localhost/hc-collectors.csv".
                if (name.contains("/hc-")) {
                    assertTrue(name, hcFolders.contains(name.substring(0, name.lastIndexOf('/'))));
                } else {
                    logs.put(name, new String(zipFile.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            // Each expected folder must also hold the collectors file, so a folder without hc
            // files fails.
            for (String folder : hcFolders) {
                assertTrue(folder, zipFile.getEntry(folder + "/hc-collectors.csv") != null);
            }
        }
        return logs;
    }

    private static void assertSelectedLogs(Map<String, String> logs, String prefix, String... more) {
        List<String> expected = new java.util.ArrayList<>(List.of(more));
        SELECTED.forEach(name -> expected.add(prefix + name));
        // The key sets must be equal, so any missing or extra entry fails, including one from a
        // file that should have been filtered out.
        assertEquals(new java.util.TreeSet<>(expected), logs.keySet());
        assertEquals("rotated engine\n", logs.get(prefix + "db_rotated.log"));
        assertEquals("user,time\n", logs.get(prefix + "login-audit.csv"));
        String aggregated = logs.get(prefix + "tomcat-access.aggregated");
        // endsWith also checks that the status counts come last, 200 before 404.
        assertTrue(aggregated, aggregated.contains("duration_0.1=1\n") && aggregated.contains("duration_0.5=1\n")
                && aggregated.contains("duration_1.5=1\n") && aggregated.endsWith("http_code_200=2\nhttp_code_404=1\n"));
    }

    @Test
    public void localLogsFolderGivesTheRuleSelectedFilesAndTheRunsOwn() throws Exception {
        makeLogs(new File(aeHome, "logs"));
        // With no shared or service settings, the run's own files and the logs sit under
        // "shared-logs/localhost".
        Map<String, String> logs = runAndReadZip(List.of("shared-logs/localhost"));
        assertSelectedLogs(logs, "shared-logs/localhost/");
    }

    @Test
    public void sharedLogsFolderGivesEachServersFilesAndTheRunsOwnOnce() throws Exception {
        File shared = new File(aeHome, "shared");
        // Only node1 gets the full tree. node2 has one file the rules select and one they do not.
        makeLogs(new File(shared, "node1"));
        write(shared, "node2/db_engine.log", "second server\n", 0);
        write(shared, "node2/other.log", "no rule\n", 0);
        // Two servers and a shared logs folder make each server folder's files appear under
        // "shared-logs/<folder>/".
        appendSettings("standin.sharedLogs.dir=" + shared.getPath() + "\nstandin.server.count=2\n");
        String hcFolder = "shared-logs/" + shared.list()[0];
        Map<String, String> logs = runAndReadZip(List.of(hcFolder));
        // From node2, only db_engine.log passes the rules.
        assertSelectedLogs(logs, "shared-logs/node1/", "shared-logs/node2/db_engine.log");
        assertEquals("second server\n", logs.get("shared-logs/node2/db_engine.log"));
    }

    @Test
    public void siteLoggingServiceGivesTheFilteredFilesDecompressedAndAggregated() throws Exception {
        makeLogs(new File(aeHome, "logs"));
        // With the service enabled, entries come under the node name: "shared-logs/node-a/".
        appendSettings("standin.siteLoggingService.enabled=true\nstandin.logging.node.name=node-a\n");
        // The service also returns the run's files of logs/health-check, which the rules select.
        Map<String, String> logs = runAndReadZip(List.of("shared-logs/hc-data", "shared-logs/node-a/health-check"));
        // The filtering, decompression and aggregation match the other modes, only under another
        // prefix.
        assertSelectedLogs(logs, "shared-logs/node-a/");
    }

    @Test
    public void isFileCollectedNamesTheBlockingFolderOrTheDecidingRule() throws Exception {
        Value file = Type.STRING.valueOf("db_engine.log");
        // Before the feature toggle is set, the function throws instead of answering.
        assertThrows(ScriptException.class, () -> function("isFileCollectedByHealthCheck", file));
        appendSettings("featureToggle.appianEngineeringFeatures=true\n");

        // A blocked folder anywhere in the path decides before any rule, even for a name the db_
        // rule would include.
        assertEquals("[included:false, message:The file is not included because it is in a blocked folder: 'rdbms'."
                + "All paths containing a folder named 'rdbms' are not included]",
                function("isFileCollectedByHealthCheck", Type.STRING.valueOf("logs/rdbms/db_engine.log")).toString());
        assertEquals("[included:false, message:The file is not included because no regex matched it.]",
                function("isFileCollectedByHealthCheck", Type.STRING.valueOf("random.txt")).toString());
        // An exclusion rule names the pattern that rejected the file.
        assertEquals("[included:false, message:The file explicitly excluded by Health Check. It was rejected by the following rule: "
                + "'.*/checkEngine\\.log (excluded)']",
                function("isFileCollectedByHealthCheck", Type.STRING.valueOf("/checkEngine.log")).toString());
        // The same name that threw above is now included by the db_ log rule with its 7-day limit.
        assertEquals("[included:true, message:The file is included in Health Check. It matched the following rule: "
                + "'.*/db_.*\\.log.* (modified in the last 7 days)']", function("isFileCollectedByHealthCheck", file).toString());
    }

    @Test
    public void distributedSiteWithoutSharedLogsIsInvalidAndRefusesToStart() throws Exception {
        // A single server with no shared folder set counts as valid.
        assertEquals(Value.FALSE, function("healthCheck_isInvalidEnvironment"));
        // Two servers with a shared logs folder that does not exist yet make the environment
        // invalid.
        appendSettings("standin.server.count=2\nstandin.sharedLogs.dir=" + new File(aeHome, "shared").getPath() + "\n");
        assertEquals(Value.TRUE, function("healthCheck_isInvalidEnvironment"));
        AppianRuntimeException e = assertThrows(AppianRuntimeException.class, () -> reaction("start_healthCheck_reaction"));
        assertTrue(e.getMessage(), e.getMessage().contains("APNX-1-4520-201"));
        // The refusal comes before any run row is created.
        assertEquals(0, context.getBean(HealthCheckService.class).count());

        // Once the shared folder exists, the environment is valid again.
        new File(aeHome, "shared").mkdir();
        assertEquals(Value.FALSE, function("healthCheck_isInvalidEnvironment"));
    }
}
