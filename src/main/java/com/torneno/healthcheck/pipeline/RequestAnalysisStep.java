/*
 * Sends the collected health check data to the forum and stores the request id it returns, which
 * the waiting step later uses to fetch the report. execute first runs setup, which also records
 * the reviewer, and then calls requestAnalysis. requestAnalysis posts the document in a loop: an
 * answer of 500, 404 or 502 leads to a sleep and another try. The loop stops when the forum
 * answers otherwise or when more than three hours have passed since analysisStartTs. A final
 * non-200 answer, an exception, or a body without a usable requestId goes to the error handler,
 * and the step returns false.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.content.ExtendedContentService;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public class RequestAnalysisStep extends PipelineStep {

    private static final int RETRY_FREQUENCY_MS = 60000;
    /**
     * The limit is checked only after each attempt and its sleep. With five-minute sleeps, about
     * 36 attempts fit before the elapsed time passes 10,800,000 ms, and the run ends only once
     * that mark is passed.
     */
    private static final int MAX_RETRY_WAIT_TIME_MS = 10_800_000; //3 hours 

    //HTTP status codes that can be returned by the forum
    //which indicate that we should retry the request
    private final int[] retryStatusCodes = {
        HttpStatus.INTERNAL_SERVER_ERROR.value(),
        HttpStatus.NOT_FOUND.value(),
        HttpStatus.BAD_GATEWAY.value()};

    private static final Logger LOG = Logger.getLogger(RequestAnalysisStep.class);
    private final LegacyServiceProvider legacyServiceProvider;
    private final HealthCheckConfiguration hcConfig;
    private final HealthCheckForumIntegration integration;
    private final SecurityContextProvider securityContextProvider;
    private final HealthCheckErrorHandler healthCheckErrorHandler;
    private Long analysisStartTime;

    
    
    public RequestAnalysisStep(HealthCheckService healthCheckService, LegacyServiceProvider legacyServiceProvider,
            HealthCheckConfiguration healthCheckConfiguration, HealthCheckForumIntegration healthCheckForumIntegration,
            SecurityContextProvider securityContextProvider, HealthCheckErrorHandler healthCheckErrorHandler) {
        super(healthCheckService);
        this.legacyServiceProvider = legacyServiceProvider;
        this.hcConfig = healthCheckConfiguration;
        this.integration = healthCheckForumIntegration;
        this.securityContextProvider = securityContextProvider;
        this.healthCheckErrorHandler = healthCheckErrorHandler;

    }

    public int getRetryFrequency(){
        return RETRY_FREQUENCY_MS;
    }

    public int getMaxWaitTime(){
        return MAX_RETRY_WAIT_TIME_MS;
    }
    
    @Override
    protected void setUpHealthCheckForExecution(User currentUser) {
        // The base setup has already saved the record, so a second update is needed. reviewedBy is
        // set only when the run requires review, but reviewedTs is stamped every time.
        super.setUpHealthCheckForExecution(currentUser);

        if (runningHealthCheck.getRequiresReview()) {
            runningHealthCheck.setReviewedBy(currentUser);
        }

        runningHealthCheck.setReviewedTs(System.currentTimeMillis());
        healthCheckService.update(runningHealthCheck);
    }

    @Override
    public boolean execute(User runningUser) {

        setUpHealthCheckForExecution(runningUser);

        return requestAnalysis();
    }

    @Override
    protected HealthCheck.Step getStep() {
        return HealthCheck.Step.REQUESTING_ANALYSIS;
    }

    public boolean requestAnalysis() {
        HttpResponse sendCollectionHttpResponse;
        // Also kept in the field for recordRequestAnalysisMetrics. The record's copy is what the
        // retry loop measures against, and it is saved by the update after a successful request.
        analysisStartTime = System.currentTimeMillis();
        runningHealthCheck.setAnalysisStartTs(analysisStartTime);

        // Must follow the timestamp above, because the review duration is measured up to
        // analysisStartTime.
        recordRequestAnalysisMetrics();

        // get necessary services
        ExtendedContentService ecs = legacyServiceProvider.getExtendedContentService();
        sendCollectionHttpResponse = null;

        FeatureToggleConfiguration ftc = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);

        // Only read after the try block completes, since every exception path returns before the
        // status check.
        int statusCode = 0;

        try {
            Long uploadedZipDocId = runningHealthCheck.getUploadedCollectionZip();
            // A document uploaded to the run takes priority; otherwise the system document found
            // by its fixed UUID is sent.
            Long documentIdToSend = uploadedZipDocId == null ?
                    ecs.getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA") :
                    uploadedZipDocId;

            boolean shouldRetry;
            boolean maxRetryTimeReached;
            do {

                sendCollectionHttpResponse = integration.sendDataCollection(healthCheckService, runningHealthCheck, hcConfig, documentIdToSend);
                statusCode = sendCollectionHttpResponse.getStatusLine().getStatusCode();
                // Any status not in the list, success or failure, ends the loop after one pass.
                shouldRetry = ArrayUtils.contains(retryStatusCodes, statusCode);
                if (shouldRetry) {
                    // Sleeps 60,000 ms with the feature toggle on and 300,000 ms otherwise. An
                    // InterruptedException here lands in the catch below and fails the step.
                    Thread.sleep(getRetryTime(ftc));
                }

                // Elapsed time runs from the start of requestAnalysis, so time spent inside the
                // sends also counts toward the limit.
                maxRetryTimeReached = (System.currentTimeMillis() - runningHealthCheck.getAnalysisStartTs()) > getMaxWaitTime();
            } while (shouldRetry && !maxRetryTimeReached);

        } catch (Exception e) {
            LOG.error("Error while sending data collection to Forum: " + healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR) + e.getMessage());
            healthCheckErrorHandler.handleError(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR);
            return false;
        }

        // Check http response status to ensure data was sent successfully
        if (statusCode != HttpStatus.OK.value()) {
            String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(getErrorCode(statusCode));
            LOG.error(errorMessage + "\nHTTP response error when sending data collection to forum: " + HttpStatus.valueOf(statusCode).getReasonPhrase());
            healthCheckErrorHandler.handleError(getErrorCode(statusCode));
            return false;
        }

        String requestId = null;
        try {
            requestId = getRequestId(sendCollectionHttpResponse);
        } catch (Exception e) {
            LOG.error("Error parsing request analysis http response" + healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR) + e.getMessage());
            healthCheckErrorHandler.handleError(ErrorCode.DATA_ANALYSIS_GENERAL_ERROR);
            return false;
        }
        // The request id is set only here, so any failure above leaves the record's requestId
        // unchanged.
        runningHealthCheck.setRequestId(requestId);
        healthCheckService.update(runningHealthCheck);

        return true;
    }

    /**
     * Reads the body as a JSON object and accepts it only when "error" is exactly Boolean false.
     * For example, {"error":false,"requestId":"abc"} yields "abc", while a missing key, true, or
     * the string "false" throws IllegalStateException. A missing requestId throws
     * NullPointerException from toString; requestAnalysis catches all of these.
     */
    static String getRequestId(HttpResponse httpResponse) {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, Object> map = null;
        try {
            map = objectMapper.readValue(
                    httpResponse.getEntity().getContent(),
                    new TypeReference<HashMap<String, Object>>() {
                    }
            );
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't parse forum response", e);
        }

        Object error = map.get("error");
        if (!Boolean.FALSE.equals(error)) {
            throw new IllegalStateException("There is an error: " + error);
        }

        return map.get("requestId").toString();
    }

    @Override
    ErrorCode getGenericErrorCode() {
        return ErrorCode.DATA_ANALYSIS_GENERAL_ERROR;
    }

    private void recordRequestAnalysisMetrics() {
        if (runningHealthCheck.getDataReviewStartTs() != null) {
            // Integer division truncates to whole seconds: a review that started 125,400 ms before
            // the analysis records 125. The metric is skipped when no review start was stored.
            Long reviewDuration = analysisStartTime - runningHealthCheck.getDataReviewStartTs();
            ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataReview.totalTimeS", reviewDuration / 1000);
        }
    }

    /**
     * If Appian engineering features are enabled then retry every minute,
     * else retry every five minutes
     */
    private int getRetryTime(FeatureToggleConfiguration ftc) {
        if(ftc.enableAppianEngineeringFeatures()){
            return getRetryFrequency();
        } else {
            return getRetryFrequency() * 5;
        }
    }
}
