/*
 * Fetches the finished report from the forum for the stored request id, then completes the run.
 * execute runs the base setup and reads statusCode, contentId and attempts from the integration's
 * map. It then stamps the analysis end time and, on a 200 answer, records attempt, duration and
 * size metrics. Report documents of older runs are trimmed whatever the answer. A non-200 answer
 * goes to the error handler and returns false. Success finishes the run as COMPLETED with the
 * report attached, posts a news entry and emails its link.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.content.ExtendedContentService;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.notifications.HealthCheckNewsPostNotifier;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.user.User;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class WaitingOnAnalysisDataStep extends PipelineStep {

    private static final Logger LOG = Logger.getLogger(WaitingOnAnalysisDataStep.class);
    
    /**
     * The count passed to getOldRuns when choosing which runs lose their report documents.
     */
    public static final int NEW_RUNS_COUNT = 25;
    private static final String REPORT_REQUESTS = "reportRequests";
    private static final String REPORT_SIZE_KB = "reportSizeKB";
    private static final String SUCCESSFUL = "successful";

    private final LegacyServiceProvider legacyServiceProvider;
    private final HealthCheckConfiguration hcConfig;
    private final HealthCheckForumIntegration integration;
    private HealthCheckErrorHandler healthCheckErrorHandler;
    private long endTime;
    private long attempts;
    private Long analysisReportId = null;
    private final HealthCheckNewsPostNotifier healthCheckNewsPostNotifier;
    private final HealthCheckEmailNotifier healthCheckEmailNotifier;

    public WaitingOnAnalysisDataStep(HealthCheckService healthCheckService,
            LegacyServiceProvider legacyServiceProvider,
            HealthCheckConfiguration hcConfig,
            HealthCheckForumIntegration integration,
            HealthCheckErrorHandler healthCheckErrorHandler,
            HealthCheckNewsPostNotifier healthCheckNewsPostNotifier,
            HealthCheckEmailNotifier healthCheckEmailNotifier) {
        super(healthCheckService);
        this.legacyServiceProvider = legacyServiceProvider;
        this.hcConfig = hcConfig;
        this.integration = integration;
        this.healthCheckErrorHandler = healthCheckErrorHandler;
        this.healthCheckNewsPostNotifier = healthCheckNewsPostNotifier;
        this.healthCheckEmailNotifier = healthCheckEmailNotifier;
    }

    @Override
    protected boolean execute(User currentUser) {
        setUpHealthCheckForExecution(currentUser);
        // get necessary services
        ExtendedContentService ecs = legacyServiceProvider.getExtendedContentService();
        int getReportStatus;
        try {

            Map<String, Long> reportMap = this.integration.getReportFromForum(runningHealthCheck.getRequestId(),
                    ecs,
                    hcConfig);
            // toIntExact throws ArithmeticException for a value outside int range. A missing
            // statusCode or attempts entry throws NullPointerException on unboxing. The catch
            // below turns each of these into DATA_ANALYSIS_GENERAL_ERROR.
            getReportStatus = Math.toIntExact(reportMap.get("statusCode"));
            analysisReportId = reportMap.get("contentId");
            attempts = reportMap.get("attempts");
            
            // The metrics need endTime and analysisReportId, so they are set before
            // recordRequestAnalysisMetrics runs; only a 200 answer has a report to measure.
            endTime = System.currentTimeMillis();
            // Set on the in-memory record only; finishHealthCheck saves it on success.
            runningHealthCheck.setAnalysisEndTs(endTime);
            if (getReportStatus == HttpStatus.OK.value()) {
                recordRequestAnalysisMetrics();
            }
        } catch (Exception e) {
            LOG.error(
                    "Error while getting report from Forum: " + healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR) + e
                            .getMessage());
            healthCheckErrorHandler.handleError(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR);
            return false;
        }

        try {
            // Runs even after a non-200 answer, and its failures are only logged, so they never
            // change the step's result.
            cleanUpHealthCheckReports();
        } catch (Exception e) {
            LOG.error("Error while cleaning up old health check reports: " + e.getMessage());
        }

        if (getReportStatus != HttpStatus.OK.value()) {
            // Check http response status - if it is HTTP200 then data was successfully
            // retrieved otherwise failed
            String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(getErrorCode(getReportStatus));
            LOG.error(errorMessage + "\nHTTP response error when downloading report from Forum: " + HttpStatus
                    .valueOf(getReportStatus).getReasonPhrase());
            healthCheckErrorHandler.handleError(getErrorCode(getReportStatus));
            return false;
        }

        // Saves the report id, end time and COMPLETED status before the notifications are sent
        // with the same record.
        finishHealthCheck(analysisReportId, HealthCheck.Status.COMPLETED);

        // The news post's returned link is passed into the email.
        String newsFeedLink = healthCheckNewsPostNotifier.postToNews(runningHealthCheck);
        healthCheckEmailNotifier.sendEmailReportAvailable(runningHealthCheck, newsFeedLink);
        ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataAnalysis.successful", 1L);
        return true;
    }

    @Override
    protected HealthCheck.Step getStep() {
        return HealthCheck.Step.WAITING_ON_ANALYSIS_DATA;
    }

    /**
     * For each run returned for NEW_RUNS_COUNT that has a report, deletes the document, clears
     * reportDoc, refreshes the heartbeat and saves the run. Runs without a report are skipped, so
     * repeating the cleanup leaves trimmed runs alone. A delete failure stops the loop, and later
     * runs stay untouched.
     */
    void cleanUpHealthCheckReports() throws InvalidContentException, HasChildrenException, PrivilegeException {
        List<HealthCheck> oldRuns = healthCheckService.getOldRuns(NEW_RUNS_COUNT);
        for (HealthCheck healthCheck : oldRuns) {
            Long reportDoc = healthCheck.getReportDoc();
            if (reportDoc != null) {
                // Deleting before the update means a run keeps its reportDoc when the delete
                // throws.
                legacyServiceProvider.getContentService().delete(reportDoc, false);
                healthCheck.setReportDoc(null);
                healthCheck.setHeartBeatTs(System.currentTimeMillis());
                healthCheckService.update(healthCheck);
            }
        }
    }

    @Override
    ErrorCode getGenericErrorCode() {
        return ErrorCode.WAITING_ON_ANALYSIS_GENERAL_ERROR;
    }

    private void recordRequestAnalysisMetrics() throws InvalidContentException, InvalidVersionException, PrivilegeException {
        // Measured from the start stamped by the request step to endTime: a start of 1,000,000 and
        // an end of 1,905,500 record 905 seconds.
        long analysisDuration = endTime - runningHealthCheck.getAnalysisStartTs();
        ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataAnalysis.reportRequests", attempts);
        ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataAnalysis.totalTimeS", analysisDuration / 1000);
        // The size comes from the current version of the fetched report, which is why
        // analysisReportId must be set before this method runs.
        Document healthCheckReport = legacyServiceProvider.getExtendedContentService()
            .getVersion(analysisReportId, ContentConstants.VERSION_CURRENT);
        ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataAnalysis.reportSizeKB", healthCheckReport.getSizeInKB());
    }
}
