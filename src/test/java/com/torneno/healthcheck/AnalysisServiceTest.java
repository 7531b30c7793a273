/*
 * Exercises health check runs against a local AnalysisServiceStandIn that plays the analysis
 * service: the credential check, an auto-approved run from collection to report, mail and pruning
 * of old reports, the review step with the collected or an uploaded zip, the review timeout,
 * refused credentials, and the monitor picking up runs left in the analysis steps. JUnit runs the
 * superclass @Before first, so startHost has booted a fresh host before startForum starts the
 * service and appends its URL and credentials to the settings file. Tests drive runs through
 * reactions and then poll the newest run row with waitFor. Runs are checked through the zips the
 * service received, the stored report documents, the mail folder and the logs under the AE home.
 */
package com.torneno.healthcheck;

import static com.torneno.healthcheck.RunLifecycleTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.content.ExtendedContentService;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.forum.AnalysisServiceStandIn;
import com.torneno.healthcheck.forumIntegration.AnalysisReportFolder;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheck.Status;
import com.torneno.healthcheck.persistence.HealthCheck.Step;
import com.torneno.healthcheck.pipeline.HealthCheckPipelineThread;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.UserUtils;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.encryption.EncryptionService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs that send their zip to the analysis service's stand-in, started on a free port. */
public class AnalysisServiceTest extends HostTestSupport {
    /**
     * Started anew for each test; getUploads lists the zips posted to it, oldest first, which the
     * tests count and compare byte for byte.
     */
    private AnalysisServiceStandIn forum;

    /** After the host's start; settings are read on each call. */
    @Before
    public void startForum() throws Exception {
        // Port 0 asks for any free port, read back with getPort. The credential string matches the
        // username and password appended on the next line, so runs are accepted until a test
        // appends another password.
        forum = AnalysisServiceStandIn.start(0, "hc:secret");
        appendSettings("standin.forum.baseUrl=http://127.0.0.1:" + forum.getPort() + "/\n"
                + "healthcheck.username=hc\nhealthcheck.password=secret\nhealthcheck.automaticUpload=true\n");
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    private HealthCheckService service() {
        return context.getBean(HealthCheckService.class);
    }

    private ExtendedContentService contents() {
        return context.getBean(ExtendedContentService.class);
    }

    /**
     * The document gets no parent folder. Its id is read only after the try block has closed the
     * upload stream.
     */
    private Long document(String name, String extension, byte[] bytes) throws Exception {
        Document document = new Document(null, name, extension);
        try (ContentUploadOutputStream out = contents().uploadDocument(document, ContentConstants.UNIQUE_NONE)) {
            out.write(bytes);
        }
        return document.getId();
    }

    /**
     * Reads the current version of a stored document back from disk, so the tests can compare
     * exact bytes.
     */
    private byte[] file(Long documentId) throws Exception {
        return Files.readAllBytes(contents().getVersion(documentId, ContentConstants.VERSION_CURRENT).accessAsReadOnlyFile().toPath());
    }

    /**
     * Closing the ZipOutputStream writes the zip's central directory, so toByteArray is called
     * only after the try block; bytes taken earlier would not form a whole zip.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A run row made directly at an analysis step, its heartbeat dead for 11 minutes. */
    private HealthCheck abandonedRun(Step step, String requestId, Long zip) {
        // Eleven minutes before now. It serves as the start, heartbeat and analysis start, so
        // nothing about the row looks recent.
        long old = System.currentTimeMillis() - 11 * 60_000;
        HealthCheck hc = new HealthCheck();
        hc.setStartTs(old);
        hc.setStatus(Status.RUNNING);
        hc.setStep(step);
        // Running rows in these tests carry -1 here, while completed rows carry their own id, as
        // the other setups do.
        hc.setStatusConstraint(-1L);
        hc.setHeartBeatTs(old);
        hc.setAnalysisStartTs(old);
        hc.setIsScheduled(false);
        hc.setRequiresReview(false);
        // The admin user, whom HostTestSupport.startHost made current.
        hc.setRunBy(UserUtils.getCurrentUser(context.getBean(SecurityContextProvider.class)));
        // Callers pass either a zip with no request id, for REQUESTING_ANALYSIS, or request id "1"
        // with no zip, for WAITING_ON_ANALYSIS_DATA.
        hc.setRequestId(requestId);
        hc.setUploadedCollectionZip(zip);
        service().create(hc);
        return hc;
    }

    private Status status() {
        return service().getLast().getStatus();
    }

    /** Until the run's thread has passed its last step (VIEW_REPORT stamps whichever run is last). */
    private void waitForReportView() throws Exception {
        // Completion alone is not enough: the run is then polled until its step is VIEW_REPORT
        // with the heartbeat cleared, so later assertions and runs do not race the pipeline
        // thread.
        waitFor(() -> status() == Status.COMPLETED, 60);
        waitFor(() -> service().getLast().getStep() == Step.VIEW_REPORT && service().getLast().getHeartBeatTs() == null, 10);
    }

    private String onlyMail() throws Exception {
        // list() returns null while the mail folder does not exist yet, so both checks are needed;
        // the wait ends only when exactly one message has been written.
        waitFor(() -> new File(aeHome, "mail").list() != null && new File(aeHome, "mail").list().length == 1, 10);
        return Files.readString(new File(aeHome, "mail").listFiles()[0].toPath());
    }

    @Test
    public void credentialValidationDecryptsAndAsksTheService() throws Exception {
        // The module's own function encrypts the password; wrong is encrypted the same way, so
        // only its plain value differs.
        String password = function("stringliteraltohealthcheckencryptedvalue", Type.STRING.valueOf("secret")).getValue().toString();
        String wrong = function("stringliteraltohealthcheckencryptedvalue", Type.STRING.valueOf("wrong")).getValue().toString();
        assertNotEquals("secret", password);
        EncryptionService host = context.getBean(EncryptionService.class);
        // The username, unlike the password, is encrypted with the host's EncryptionService.
        Value user = Type.STRING.valueOf(host.encryptToString("hc"));
        // Baseline count of open sockets before any check, compared after the checks below.
        long sockets = openSockets();

        assertEquals(Value.TRUE, reaction("credential_validation_reaction", user, Type.STRING.valueOf(password)));
        assertEquals(Value.FALSE, reaction("credential_validation_reaction", user, Type.STRING.valueOf(wrong)));
        // With neither username nor password given, the reaction returns TRUE.
        assertEquals(Value.TRUE, reaction("credential_validation_reaction", Type.STRING.nullValue(), Type.STRING.nullValue()));
        // The password is decrypted with the module's own key, not the host's.
        assertThrows(IllegalArgumentException.class,
                () -> reaction("credential_validation_reaction", user, Type.STRING.valueOf(host.encryptToString("secret"))));
        // Each check's connection is closed once answered.
        waitFor(() -> openSockets() <= sockets, 5);

        // With the service unreachable there is no 401: the credentials are not refused.
        forum.stop();
        // The service is stopped here, so this call cannot get an answer from it.
        assertEquals(Value.TRUE, reaction("credential_validation_reaction", user, Type.STRING.valueOf(password)));
    }

    /**
     * Counts this process's file descriptors under Linux /proc whose link target starts with
     * "socket:", as a rough gauge of open connections.
     */
    private static long openSockets() {
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (IOException e) {
                    return false; // closed while listed
                }
            }).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void autoApprovedRunIsAnalysedStoredMailedPostedAndOldReportsDeleted() throws Exception {
        // With automatic approval the run goes on to analysis without waiting in review.
        appendSettings("healthcheck.autoApproval=true\n");
        // A basic user in the health check viewer group, so the report mail is sent to this user's
        // address.
        SiteRegistry.get().add(new User("viewer", "Vic", "Viewer", "viewer@example.com", UserProfile.USER_TYPE_BASIC));
        Group.find(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId()).orElseThrow().addMemberUser("viewer");
        List<HealthCheck> oldRuns = new ArrayList<>();
        // Twenty-five completed runs started ten days ago, each with a one-byte report document,
        // fill the history that the new run's pruning and analysis period are measured against.
        for (int i = 0; i < 25; i++) {
            HealthCheck old = new HealthCheck();
            old.setStartTs(System.currentTimeMillis() - 10 * 86_400_000L);
            old.setStatus(Status.COMPLETED);
            old.setIsScheduled(false);
            service().create(old);
            // The row's id exists only after create, so the status constraint is set to it and
            // saved in a second update.
            old.setStatusConstraint(old.getId());
            old.setReportDoc(document("old report " + i, "csv", new byte[] {1}));
            service().update(old);
            oldRuns.add(old);
        }
        // The appender is called on the pipeline thread while this thread polls steps.size(), so
        // the list must tolerate concurrent reads and writes.
        List<String> steps = new CopyOnWriteArrayList<>();
        AppenderSkeleton stepLog = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (event.getRenderedMessage().startsWith("Starting Step: ")) {
                    // The step name is the third space-separated word; for "Starting Step:
                    // DATA_COLLECTION" the split gives ["Starting", "Step:", "DATA_COLLECTION"].
                    steps.add(event.getRenderedMessage().split(" ")[2]);
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger log = Logger.getLogger(HealthCheckPipelineThread.class);
        log.addAppender(stepLog);
        // INFO lets the "Starting Step" messages through, and additivity false keeps them out of
        // the parent loggers' appenders for the test's duration.
        log.setLevel(Level.INFO);
        log.setAdditivity(false);
        try {
            assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
            waitFor(() -> status() == Status.COMPLETED, 60);
            // Completion can be recorded before the last step is logged, so the test also waits
            // for all five step names.
            waitFor(() -> steps.size() == 5, 10);
        } finally {
            log.removeAppender(stepLog);
            // A null level makes the logger inherit its parent's level again.
            log.setLevel(null);
            log.setAdditivity(true);
        }
        assertEquals("[DATA_COLLECTION, ZIPPING_COLLECTION, REQUESTING_ANALYSIS, WAITING_ON_ANALYSIS_DATA, VIEW_REPORT]", steps.toString());

        AnalysisServiceStandIn.Upload upload = forum.getUploads().get(0);
        assertEquals(1, forum.getUploads().size());
        // The zip the service received is exactly the one stored under the health check data
        // system document.
        assertArrayEquals(file(contents().getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA")), upload.zip());
        // The period runs from a day before the last completed run, 10 days ago, to today.
        assertTrue(upload.query(), upload.query().endsWith("&start_date=" + LocalDate.now().minusDays(11) + "&end_date=" + LocalDate.now()));
        HealthCheck run = service().getLast();
        // The same period as the dates in the query: ten days back to the last completed run, plus
        // one day, gives 11.
        assertEquals(Long.valueOf(11), run.getAnalysisPeriod());
        // The request id is the one the analysis service answered for the single upload it got.
        assertEquals("1", run.getRequestId());
        Document report = contents().getVersion(run.getReportDoc(), ContentConstants.VERSION_CURRENT);
        assertEquals(context.getBean(AnalysisReportFolder.class).getId(), report.getParent());
        assertEquals("Health Check Analysis " + LocalDate.now().minusDays(11) + " to " + LocalDate.now(), report.getName());
        String csv = new String(file(report.getId()), StandardCharsets.UTF_8);
        // The report is a CSV of the zip's entries with their byte and line counts, and it lists
        // the run's own collector file.
        assertTrue(csv, csv.startsWith("Entry,Bytes,Lines\n") && csv.contains("shared-logs/localhost/hc-collectors.csv,"));

        // The news feed log records a post that carried one attachment, the report.
        assertTrue(Files.readString(new File(aeHome, "logs/news-feed.log").toPath()).contains("attachments=1"));
        String mail = onlyMail();
        assertTrue(mail, mail.contains("To: viewer@example.com") && mail.contains("filename=\"Health Check Report "));
        assertTrue(mail, mail.contains("shared-logs/localhost/hc-collectors.csv,"));

        // 26 runs now: only the oldest run's report goes.
        assertNull(service().get(oldRuns.get(0).getId()).getReportDoc());
        assertThrows(Exception.class, () -> contents().getVersion(oldRuns.get(0).getReportDoc(), ContentConstants.VERSION_CURRENT));
        // The second oldest run keeps its report, and getVersion on the next line would throw if
        // that document had been deleted.
        assertEquals(oldRuns.get(1).getReportDoc(), service().get(oldRuns.get(1).getId()).getReportDoc());
        contents().getVersion(oldRuns.get(1).getReportDoc(), ContentConstants.VERSION_CURRENT);
    }

    @Test
    public void reviewedRunContinuesWithTheCollectedOrAnUploadedZip() throws Exception {
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        // Without automatic approval the run stops at REVIEW_DATA, still RUNNING, and sends
        // nothing to the service.
        waitFor(() -> service().getLast().getStep() == Step.REVIEW_DATA, 60);
        assertEquals(Status.RUNNING, status());
        assertTrue(forum.getUploads().isEmpty());
        String mail = onlyMail();
        assertTrue(mail, mail.contains("To: admin@example.com") && mail.contains("ready for review"));
        // TRUE continues the run; a null document means the collected zip is sent.
        assertEquals(Value.TRUE, reaction("healthCheck_requestAnalysis_reaction", Value.TRUE, Type.DOCUMENT.nullValue()));
        waitForReportView();
        assertArrayEquals(file(contents().getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA")), forum.getUploads().get(0).zip());

        // A user-made zip with one entry of 6 bytes and 3 lines ("a\nb\nc\n"), offered in place of
        // the collected zip.
        Long uploaded = document("my collection", "zip", zip("notes.txt", "a\nb\nc\n"));
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        waitFor(() -> service().getLast().getStep() == Step.REVIEW_DATA, 60);
        // The document argument takes the id as an int.
        assertEquals(Value.TRUE, reaction("healthCheck_requestAnalysis_reaction", Value.TRUE, Type.DOCUMENT.valueOf(uploaded.intValue())));
        waitFor(() -> status() == Status.COMPLETED, 30);
        assertEquals(uploaded, service().getLast().getUploadedCollectionZip());
        // The second upload is the user's zip itself, and the report's single row for notes.txt
        // shows 6 bytes and 3 lines.
        assertArrayEquals(file(uploaded), forum.getUploads().get(1).zip());
        assertEquals("Entry,Bytes,Lines\nnotes.txt,6,3\n", new String(file(service().getLast().getReportDoc()), StandardCharsets.UTF_8));
    }

    @Test
    public void runLeftInReviewIsCancelledAfterTheReviewTime() throws Exception {
        assertEquals(Value.TRUE, reaction("start_healthCheck_reaction"));
        waitFor(() -> service().getLast().getStep() == Step.REVIEW_DATA, 60);
        // Recorded when the run enters review; the run must not be cancelled until 10 seconds
        // after it.
        long reviewStart = service().getLast().getDataReviewStartTs();
        waitFor(() -> status() == Status.CANCELLED, 20);
        assertTrue(System.currentTimeMillis() - reviewStart >= 10_000);
        // A cancelled review never reaches the analysis service.
        assertTrue(forum.getUploads().isEmpty());
    }

    @Test
    public void refusedCredentialsFailTheRunWithTheCredentialsErrorCode() throws Exception {
        // With automatic approval the run reaches the service at once, and the service refuses the
        // wrong password.
        appendSettings("healthcheck.autoApproval=true\nhealthcheck.password=wrong\n");
        // The run has already failed when the reaction returns FALSE, so the status is read
        // without waiting.
        assertEquals(Value.FALSE, reaction("start_healthCheck_reaction"));
        assertEquals(Status.FAILED, status());
        assertEquals(ErrorCode.HEALTH_CHECK_FORUM_CREDENTIALS_ERROR.toString(), service().getLast().getErrorCode());

        // Refused at the report download: the step ends with the status's own error code.
        abandonedRun(Step.WAITING_ON_ANALYSIS_DATA, "1", null);
        // The monitor takes up the abandoned run and fails it at the report download with the same
        // credentials error code.
        waitFor(() -> status() == Status.FAILED, 10);
        assertEquals(ErrorCode.HEALTH_CHECK_FORUM_CREDENTIALS_ERROR.toString(), service().getLast().getErrorCode());
        assertTrue(forum.getUploads().isEmpty());
    }

    @Test
    public void monitorFinishesRunsLeftInTheAnalysisSteps() throws Exception {
        // A run left at REQUESTING_ANALYSIS with a stored zip is uploaded and finished by the
        // monitor. Its zip has one entry a.txt of 2 bytes and 1 line.
        abandonedRun(Step.REQUESTING_ANALYSIS, null, document("collection", "zip", zip("a.txt", "x\n")));
        waitForReportView();
        assertEquals(1, forum.getUploads().size());
        assertEquals("Entry,Bytes,Lines\na.txt,2,1\n", new String(file(service().getLast().getReportDoc()), StandardCharsets.UTF_8));

        // A run left waiting with request id "1" only fetches the report. The upload count stays
        // at one, and the report again shows a.txt.
        HealthCheck waiting = abandonedRun(Step.WAITING_ON_ANALYSIS_DATA, "1", null);
        waitFor(() -> service().get(waiting.getId()).getStatus() == Status.COMPLETED, 10);
        assertEquals(1, forum.getUploads().size());
        assertEquals("Entry,Bytes,Lines\na.txt,2,1\n", new String(file(service().getLast().getReportDoc()), StandardCharsets.UTF_8));
    }
}
