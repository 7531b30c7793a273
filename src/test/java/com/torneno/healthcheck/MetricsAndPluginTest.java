/*
 * Checks three outputs of the module: the metrics log of settings, run counts and viewer counts
 * written once per period, the labs plugin check that refuses to start a run until the plugin is
 * removed, and the product metrics a completed run records. settings() sets a one-second metrics
 * period, production mode, automatic approval and scheduling every 2 from a fixed start instant
 * before the host starts. Tests poll log files under the AE home until the expected line appears,
 * since the metrics and the run are written on other threads.
 */
package com.torneno.healthcheck;

import static com.torneno.healthcheck.RunLifecycleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.plugin.Plugin;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheck.Status;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class MetricsAndPluginTest extends HostTestSupport {
    /**
     * The scheduled week day and hour in the metrics row are derived from this instant in the
     * system zone.
     */
    private static final String START = "2031-01-07T14:00Z";

    @Override
    protected String settings() {
        // Present from the host's start, so the first metrics rows already reflect them.
        return "standin.monitoring.health.check.metrics.period.seconds=1\nhealthcheck.production=true\n"
                + "healthcheck.autoApproval=true\nhealthcheck.schedulingEnabled=true\nhealthcheck.frequency=2\n"
                + "healthcheck.startingDateTime=" + START + "\n";
    }

    private File file(String name) {
        return new File(aeHome, "logs/" + name);
    }

    private List<String> lines(String name) {
        try {
            // A missing file gives no lines, so polling can start before the first row is written.
            return file(name).exists() ? Files.readAllLines(file(name).toPath()) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The newest metrics row without its timestamp column. */
    private String lastRow() {
        List<String> rows = lines("data-metrics/health_check.csv");
        // Fewer than two lines means at most the header. Otherwise the leading digits and comma
        // are stripped, so "1700000000000,true,Yes" becomes "true,Yes".
        return rows.size() < 2 ? "" : rows.get(rows.size() - 1).replaceFirst("^\\d+,", "");
    }

    /**
     * The row is made RUNNING with constraint -1, then saved as COMPLETED with its own id as
     * constraint.
     */
    private void completedRun(HealthCheckService service) {
        HealthCheck run = new HealthCheck();
        run.setStartTs(System.currentTimeMillis());
        run.setStatus(Status.RUNNING);
        run.setStatusConstraint(-1L);
        run.setIsScheduled(false);
        service.create(run);
        run.setStatus(Status.COMPLETED);
        run.setStatusConstraint(run.getId());
        service.update(run);
    }

    @Test
    public void metricsLogHasAHeaderThenARowPerPeriodFromSettingsRunsAndViewers() throws Exception {
        HealthCheckService service = context.getBean(HealthCheckService.class);
        completedRun(service);
        completedRun(service);
        completedRun(service);
        for (String name : new String[] {"u1", "u2", "u3", "u4", "u5"}) {
            SiteRegistry.get().add(new User(name));
        }
        // Viewers get u1 and u2 directly and the group outer, which holds u3 and u1 and the groups
        // inner (u4) and inner2 (u5, u2).
        Group inner = SiteRegistry.get().add(new Group("inner").addMemberUser("u4"));
        Group inner2 = SiteRegistry.get().add(new Group("inner2").addMemberUser("u5").addMemberUser("u2"));
        Group outer = SiteRegistry.get().add(new Group("outer").addMemberUser("u3").addMemberUser("u1")
                .addMemberGroup(inner.getId()).addMemberGroup(inner2.getId()));
        Group viewers = Group.find(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId()).orElseThrow();
        viewers.addMemberUser("u1").addMemberUser("u2").addMemberGroup(outer.getId());

        ZonedDateTime start = ZonedDateTime.parse(START).withZoneSameInstant(ZoneId.systemDefault());
        // "EEE,HH" gives the day abbreviation and the two-digit hour, joined by a comma as the two
        // scheduling columns are.
        String scheduled = DateTimeFormatter.ofPattern("EEE,HH").format(start);
        // Worked counts: 3 runs; direct users u1 and u2 give 2; users reached only through groups
        // are u3, u4 and u5, giving 3; 5 in total. Groups: outer is direct (1), inner and inner2
        // indirect (2), 3 in total.
        waitFor(() -> lastRow().equals("true,Yes,false,true,true,2," + scheduled + ",3,2,3,5,1,2,3"), 5);
        assertEquals("Timestamp,Health Check Enabled,Production Environment,Automatic Upload Enabled,Autoapprove Enabled,"
                + "Scheduling enabled,Scheduling Frequency,Scheduling Week Day,Scheduling Hour,Health Check Runs,"
                + "Direct User Viewers,Indirect User Viewers,Total User Viewers,Direct Group Viewers,Indirect Group Viewers,"
                + "Total Group Viewers", lines("data-metrics/health_check.csv").get(0));
        int rows = lines("data-metrics/health_check.csv").size();
        // With a one-second period, at least two more rows are expected within the wait.
        waitFor(() -> lines("data-metrics/health_check.csv").size() >= rows + 2, 4);

        // No scheduling: no frequency, day or hour; no nested group: groups 0 without indirect users.
        appendSettings("healthcheck.schedulingEnabled=false\nhealthcheck.production=false\n");
        viewers.removeMemberGroup(outer.getId());
        waitFor(() -> lastRow().equals("true,No,false,true,false,,,,3,2,0,2,0,0,0"), 5);
        // Before set-up only the set-up flag is logged.
        appendSettings("healthcheck.firstTime=true\n");
        // Only the first column is filled; the 14 commas leave the other 14 value columns empty,
        // 15 fields after the timestamp is stripped.
        waitFor(() -> lastRow().equals("false" + ",".repeat(14)), 5);
        // However many rows were written, the header appears only once.
        assertEquals(1, lines("data-metrics/health_check.csv").stream().filter(l -> l.startsWith("Timestamp")).count());

        Logger logger = Logger.getLogger("com.appian.data-metrics.health-check-metrics");
        Level level = logger.getLevel();
        try {
            logger.setLevel(Level.WARN);
            // A first pause lets a row already being written land before the count is taken.
            Thread.sleep(1200);
            int quiet = lines("data-metrics/health_check.csv").size();
            Thread.sleep(2500);
            // At WARN the metrics logger writes no rows, so the line count does not grow over more
            // than two periods.
            assertEquals(quiet, lines("data-metrics/health_check.csv").size());
        } finally {
            logger.setLevel(level);
        }
    }

    @Test
    public void labsPluginBlocksStartsUntilTheReactionRemovesIt() throws Exception {
        // With no plugin installed, the check is FALSE and the remove reaction reports nothing
        // removed.
        assertEquals(Value.FALSE, function("healthCheck_isPluginInstalled"));
        assertEquals(Value.FALSE, reaction("remove_healthCheck_plugin_reaction"));
        Plugin labs = SiteRegistry.get().add(new Plugin("com.torneno.plugins.labs", "Labs", "2.0"));
        // A disabled plugin does not count as installed.
        labs.setEnabled(false);
        assertEquals(Value.FALSE, function("healthCheck_isPluginInstalled"));
        labs.setEnabled(true);
        assertEquals(Value.TRUE, function("healthCheck_isPluginInstalled"));

        AppianRuntimeException e = assertThrows(AppianRuntimeException.class, () -> reaction("start_healthCheck_reaction"));
        assertTrue(e.getMessage(), e.getMessage().contains("APNX-1-4520-202"));
        // The refusal comes before any run row is created.
        assertEquals(0, context.getBean(HealthCheckService.class).count());

        // TRUE when a plugin was removed, after which the check is FALSE again.
        assertEquals(Value.TRUE, reaction("remove_healthCheck_plugin_reaction"));
        assertEquals(Value.FALSE, function("healthCheck_isPluginInstalled"));
    }

    @Test
    public void completedRunRecordsItsProductMetrics() throws Exception {
        HealthCheckService service = context.getBean(HealthCheckService.class);
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        waitFor(() -> service.getLast().getStatus() == Status.COMPLETED, 60);
        // The success metric is written after the run completes, so the test waits for it before
        // reading the whole log.
        waitFor(() -> lines("product-metrics.log").stream().anyMatch(l -> l.contains("overallRun.success += 1")), 5);
        String log = String.join("\n", lines("product-metrics.log"));
        // A started run that completes without review counts as a two-step, manually started run;
        // its collection time is logged with any value.
        for (String metric : new String[] {"overallRun.twoStepRun += 1", "overallRun.manuallyStartedRun += 1",
            "dataCollection.success += 1", "dataCollection.totalTimeS += ", "overallRun.success += 1"}) {
            assertTrue(log, log.contains("metric adminConsole.healthCheck.performance." + metric));
        }
        // A run that completes records no cancel metric.
        assertFalse(log, log.contains("overallRun.canceled"));
    }
}
