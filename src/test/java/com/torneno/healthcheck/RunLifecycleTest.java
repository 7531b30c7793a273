/*
 * Drives whole health check runs through the host context, from start to completed, cancelled or
 * failed. Reactions start, cancel and close a run, functions report its status and results, and
 * the HealthCheckService reads the stored rows. The two latches let startHeld hold the pipeline
 * inside the process model collector's security read of model "First", so a test can check or
 * cancel a run during collection. The After method releases that latch so no pipeline thread stays
 * blocked. Other tests write run rows with storedRun, with no thread behind them, to exercise the
 * monitor and cancel paths, and they poll with waitFor for results that arrive on other threads.
 */
package com.torneno.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.content.ExtendedContentService;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.collectors.Collector;
import com.torneno.healthcheck.collectors.processCollectors.ProcessModelCollector;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheck.Status;
import com.torneno.healthcheck.persistence.HealthCheck.Step;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.process.ProcessModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;

public class RunLifecycleTest extends HostTestSupport {
    /**
     * Counted down once the pipeline enters getSecurity of model "First"; startHeld waits on it to
     * know that collection has reached the process models.
     */
    private final CountDownLatch inCollection = new CountDownLatch(1);
    /**
     * Holds the pipeline inside that getSecurity call until a test, or releaseCollection after it,
     * counts it down; the hook waits at most 60 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private HealthCheckService service() {
        return context.getBean(HealthCheckService.class);
    }

    /**
     * Checks the condition every 100 ms for up to seconds * 10 tries, so seconds = 10 allows about
     * 100 checks over roughly 10 s.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // The loop can end because its tries run out, so the condition is asserted once more to
        // fail with the timeout message.
        assertTrue("condition not met in " + seconds + " s", condition.getAsBoolean());
    }

    /** A run row made directly, with no pipeline thread behind it. */
    private HealthCheck storedRun(Step step, Long heartBeatTs) {
        // Running with the step and heartbeat given and a statusConstraint of -1; a null heartbeat
        // is used for the review case.
        HealthCheck hc = new HealthCheck();
        hc.setStartTs(System.currentTimeMillis());
        hc.setStatus(Status.RUNNING);
        hc.setStep(step);
        hc.setStatusConstraint(-1L);
        hc.setHeartBeatTs(heartBeatTs);
        hc.setDataReviewStartTs(System.currentTimeMillis());
        hc.setIsScheduled(false);
        service().create(hc);
        return hc;
    }

    private String status() throws Exception {
        // The function's string form is what callers match by prefix, suffix or regex.
        return function("healthCheck_dataCollectionStatus_function").toString();
    }

    /** Starts a run that the process model collector holds, reading the security of model "First" (before the later models), until release. */
    private void startHeld(String... laterModels) throws InterruptedException {
        SiteRegistry.get().add(new ProcessModel(new LocaleString("First"), null, "admin") {
            @Override
            public Security getSecurity() {
                // Signals first and then blocks, so the test sees the pipeline inside the
                // collector; on interrupt the flag is set again and the read goes on.
                inCollection.countDown();
                try {
                    release.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getSecurity();
            }
        });
        // Models added after "First" are the ones a cancel during collection should leave
        // uncollected.
        for (String name : laterModels) {
            SiteRegistry.get().add(new ProcessModel(new LocaleString(name), null, "admin"));
        }
        // The start reaction returns TRUE at once while the pipeline goes on elsewhere; the latch
        // wait makes sure collection is under way before the test continues.
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        assertTrue("the pipeline never reached the process models", inCollection.await(60, TimeUnit.SECONDS));
    }

    @After
    public void releaseCollection() {
        // Frees a pipeline still held when a test ends or fails before releasing; a countDown on a
        // latch already at zero has no effect.
        release.countDown();
    }

    @Test
    public void collectOnlyRunCompletesWithItsZipAndMailAndReadOuts() throws Exception {
        // Viewer joins the health check viewer group and basic joins no group, giving three levels
        // of access to check against admin.
        SiteRegistry.get().add(new User("viewer"));
        SiteRegistry.get().add(new User("basic"));
        Group.find(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId()).orElseThrow().addMemberUser("viewer");

        startHeld();
        // While held, the status reports running in DATA_COLLECTION.
        assertTrue(status(), status().startsWith("[running:true, step:DATA_COLLECTION"));
        release.countDown();
        waitFor(() -> service().getLast().getStatus() == Status.COMPLETED, 60);

        // A finished run rests at DOWNLOAD_ZIP with success true; the startDate must be four
        // digits, two, two and four, joined by underscores.
        assertTrue(status(), status().matches("\\[running:false, step:DOWNLOAD_ZIP, success:true, startDate:\\d{4}_\\d\\d_\\d\\d_\\d{4}, "
                + "siteName:localhost, cancelled:false, cancelling:false, runningCollector:null, failed:false]"));
        ExtendedContentService contents = context.getBean(ExtendedContentService.class);
        // The zip is stored under a fixed UUID and is read at its current version.
        Document zip = (Document) contents.getVersion(contents.getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA"), ContentConstants.VERSION_CURRENT);
        try (ZipFile zipFile = new ZipFile(zip.accessAsReadOnlyFile())) {
            List<String> names = Collections.list(zipFile.entries()).stream().map(ZipEntry::getName).toList();
            assertTrue(names.toString(), names.contains("shared-logs/localhost/hc-collectors.csv"));
            assertTrue(names.toString(), names.contains("shared-logs/localhost/hc-groups.csv"));
        }
        // Exactly one mail file is written, addressed to admin.
        File[] mails = new File(aeHome, "mail").listFiles();
        assertEquals(1, mails.length);
        assertTrue(Files.readString(mails[0].toPath()).contains("To: admin@example.com"));

        // One run is stored; the last scheduled run is null because this run came from the
        // reaction.
        assertEquals(1, ((Value[]) function("healthCheck_getAllRuns_function").getValue()).length);
        assertTrue(function("healthCheck_getLastRun_appian_internal").toString().contains("status:COMPLETED"));
        assertEquals("null", function("healthCheck_getLastScheduledRun_function").toString());
        // Admin sees the zip document, viewer gets zip:null, and basic is refused by both the
        // function and the start reaction.
        assertTrue(function("latestHealthCheck").toString().endsWith("zip:document:" + zip.getId() + "]"));
        SecurityContextProvider.setCurrentUser("viewer");
        assertTrue(function("latestHealthCheck").toString().endsWith("zip:null]"));
        SecurityContextProvider.setCurrentUser("basic");
        assertThrows(AppianRuntimeException.class, () -> function("latestHealthCheck"));
        assertThrows(ExpressionRuntimeException.class, () -> reaction("start_healthCheck_reaction"));

        SecurityContextProvider.setCurrentUser("admin");
        // The start reaction rejects a string argument.
        assertThrows(IllegalArgumentException.class, () -> reaction("start_healthCheck_reaction", Type.STRING.valueOf("x")));
        // The first close returns TRUE and clears the step; a second close of the same run returns
        // FALSE.
        assertEquals(Value.TRUE, reaction("healthCheck_closeRun_reaction"));
        assertNull(service().getLast().getStep());
        assertEquals(Value.FALSE, reaction("healthCheck_closeRun_reaction"));
    }

    @Test
    public void secondStartWhileRunningIsRecordedAsPrevented() {
        // A fresh heartbeat keeps the stored run alive, so the start reaction returns TRUE but
        // only marks that row as prevented and adds no row.
        HealthCheck running = storedRun(Step.DATA_COLLECTION, System.currentTimeMillis());
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        assertEquals(Boolean.TRUE, service().get(running.getId()).getPreventedHealthCheckRun());
        assertEquals(1, service().count());
    }

    @Test
    public void startBeforeSetupGivesTheSetupError() throws Exception {
        // With firstTime set, start fails with the setup error code before any row is stored.
        appendSettings("healthcheck.firstTime=true\n");
        AppianRuntimeException e = assertThrows(AppianRuntimeException.class, () -> reaction("start_healthCheck_reaction"));
        assertTrue(e.getMessage(), e.getMessage().contains("APNX-1-4520-207"));
        assertEquals(0, service().count());
    }

    @Test
    public void cancelDuringCollectionStopsThePipelineAfterTheCurrentCollector() throws Exception {
        // The cancel comes while the process model collector reads the first model.
        startHeld("Second");
        // The cancel is accepted while the collector is held; the release then lets the current
        // read finish.
        assertEquals(Value.TRUE, reaction("healthCheck_cancelRun_reaction"));
        release.countDown();
        HealthCheckController controller = context.getBean(HealthCheckController.class);
        // The run is over once the controller no longer reports itself running.
        waitFor(() -> !controller.amIRunning(), 60);

        HealthCheck last = service().getLast();
        assertEquals(Status.CANCELLED, last.getStatus());
        assertEquals(Step.DATA_COLLECTION, last.getStep());
        // The row keeps the name of the collector that was active when the cancel came.
        assertEquals("ProcessModelCollector", last.getRunningCollector());
        // The model being read keeps its row; no later model and no later collector is collected.
        assertEquals(List.of("First"), column("process-models", "Name"));
        // Collectors ahead of ProcessModelCollector in context order are the only ones in the
        // collectors file, and their count is collectorsRun, so the interrupted collector is not
        // counted.
        List<String> before = context.getBeanProvider(Collector.class).orderedStream().map(c -> c.getClass().getName())
                .takeWhile(name -> !name.equals(ProcessModelCollector.class.getName())).toList();
        assertEquals(before, column("collectors", "Collector Name"));
        assertEquals(Long.valueOf(before.size()), last.getCollectorsRun());
    }

    @Test
    public void cancelInReviewIsImmediate() {
        // In REVIEW_DATA with no heartbeat, the cancel takes effect during the reaction, and
        // statusConstraint moves from -1 to the run's own id.
        HealthCheck run = storedRun(Step.REVIEW_DATA, null);
        assertEquals(Value.TRUE, reaction("healthCheck_cancelRun_reaction"));
        HealthCheck cancelled = service().get(run.getId());
        assertEquals(Status.CANCELLED, cancelled.getStatus());
        assertEquals(run.getId(), cancelled.getStatusConstraint());
    }

    @Test
    public void monitorCancelsARunWithADeadHeartbeatAndNoThread() throws Exception {
        // The heartbeat is 11 minutes old and no thread runs the row, so the monitor must cancel
        // it within 10 s.
        HealthCheck run = storedRun(Step.DATA_COLLECTION, System.currentTimeMillis() - 11 * 60_000);
        waitFor(() -> service().get(run.getId()).getStatus() == Status.CANCELLED, 10);
    }

    @Test
    public void monitorMovesTheHeartbeatAndClosesAFinishedRun() throws Exception {
        // While the pipeline stands in a collector only the monitor's heartbeat moves the stamp.
        startHeld();
        // While the pipeline is held it does not update the stamp, so a later, larger stamp shows
        // that the monitor moved it.
        long held = service().getLast().getHeartBeatTs();
        waitFor(() -> service().getLast().getHeartBeatTs() > held, 10);
        release.countDown();
        waitFor(() -> service().getLast().getStep() == Step.DOWNLOAD_ZIP, 60);
        // The monitor clears the step of a run at DOWNLOAD_ZIP only after at least 8 s.
        long finished = System.currentTimeMillis();
        waitFor(() -> service().getLast().getStep() == null, 20);
        assertTrue(System.currentTimeMillis() - finished >= 8000);
    }

    @Test
    public void scheduledRunStartsInItsWindow() throws Exception {
        // Scheduling is switched on with frequency 1 and a start time of now, so a scheduled run
        // should appear within 10 s and complete.
        appendSettings("healthcheck.schedulingEnabled=true\nhealthcheck.frequency=1\n"
                + "healthcheck.startingDateTime=" + System.currentTimeMillis() + "\n");
        waitFor(() -> service().getLastScheduled() != null, 10);
        assertEquals(Boolean.TRUE, service().getLast().getIsScheduled());
        assertTrue(function("healthCheck_getLastScheduledRun_function").toString().contains("isScheduled:true"));
        waitFor(() -> service().getLast().getStatus() == Status.COMPLETED, 60);
    }

    @Test
    public void failingStepEndsTheRunFailedWithItsErrorCode() throws Exception {
        // Replacing the documents folder with a plain file makes the run fail at
        // ZIPPING_COLLECTION with an error code, and a mail is still written.
        File documents = new File(aeHome, "documents");
        documents.delete();
        Files.writeString(documents.toPath(), "not a folder");
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        waitFor(() -> service().getLast().getStatus() == Status.FAILED, 60);
        String code = service().getLast().getErrorCode();
        assertEquals(Step.ZIPPING_COLLECTION, service().getLast().getStep());
        assertTrue(status().endsWith("failed:true]"));
        waitFor(() -> new File(aeHome, "mail").list() != null && new File(aeHome, "mail").list().length == 1, 10);
        // Looking up the code gives a message that contains the code, and with "Details" a
        // different, non-empty text.
        String message = function("hc_errorLookup", Type.STRING.valueOf(code)).toString();
        String details = function("hc_errorLookup", Type.STRING.valueOf(code), Type.STRING.valueOf("Details")).toString();
        assertTrue(message, message.contains(code));
        assertTrue(details.length() > 0 && !details.equals(message));
        // A failed run can still be closed.
        assertEquals(Value.TRUE, reaction("healthCheck_closeRun_reaction"));
    }
}
