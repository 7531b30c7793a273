/*
 * Builds the seven pipeline step beans and a map from each HealthCheck.Step value to the bean that
 * carries it out; a pipeline thread uses this map to look steps up by key. The imported
 * configurations supply the collectors, error handler, forum integration, notifiers and health
 * check service that the steps take. The notifiers reach the review, waiting and download steps,
 * and the error handler reaches the zipping, requesting and waiting steps.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.HealthCheckErrorSpringConfig;
import com.torneno.healthcheck.collectors.Collector;
import com.torneno.healthcheck.collectors.GroupsCollectorSpringConfig;
import com.torneno.healthcheck.collectors.applicationCollectors.ApplicationCollectorsSpringConfig;
import com.torneno.healthcheck.collectors.contentCollectors.ContentCollectorsSpringConfig;
import com.torneno.healthcheck.collectors.datatypeCollectors.DatatypeCollectorsSpringConfig;
import com.torneno.healthcheck.collectors.processCollectors.ProcessCollectorsSpringConfig;
import com.torneno.healthcheck.collectors.rdbmsCollectors.RDBMSCollectorsSpringConfig;
import com.torneno.healthcheck.collectors.systemCollectors.SystemCollectorsSpringConfig;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegrationSpringConfig;
import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.notifications.HealthCheckNewsPostNotifier;
import com.torneno.healthcheck.notifications.HealthCheckNotificationSpringConfig;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring merges the imported configurations into this context, so every Collector bean they
 * declare becomes available to the list parameter below.
 */
@Configuration
@Import({
    AppianLegacyServicesSpringConfig.class,
    ApplicationCollectorsSpringConfig.class,
    ContentCollectorsSpringConfig.class,
    DatatypeCollectorsSpringConfig.class,
    GroupsCollectorSpringConfig.class,
    HealthCheckErrorSpringConfig.class,
    HealthCheckForumIntegrationSpringConfig.class,
    HealthCheckNotificationSpringConfig.class,
    HealthCheckServiceSpringConfig.class,
    ProcessCollectorsSpringConfig.class,
    RDBMSCollectorsSpringConfig.class,
    SecuritySpringConfig.class,
    SuiteSpringConfig.class,
    SystemCollectorsSpringConfig.class,
    HealthCheckNotificationSpringConfig.class
})
public class HealthCheckPipelineSpringConfig {

    // Spring passes all Collector beans in the context as this list. Its size becomes the
    // collector total on the health check record, so adding a collector bean raises that count.
    @Bean
    public DataCollectionStep dataCollectionStep(HealthCheckService healthCheckService, List<Collector> collectorList) {
        return new DataCollectionStep(healthCheckService, collectorList);
    }

    // Zipping receives legacy services and the error handler, but no notifier.
    @Bean
    public ZippingCollectionStep zippingCollectionStep(HealthCheckService healthCheckService, LegacyServiceProvider legacyServiceProvider,
        HealthCheckErrorHandler healthCheckErrorHandler) {
        return new ZippingCollectionStep(healthCheckService, legacyServiceProvider, healthCheckErrorHandler);
    }

    // Reviewing data receives the email notifier along with the service.
    @Bean
    public ReviewDataStep reviewDataStep(HealthCheckService healthCheckService, HealthCheckEmailNotifier healthCheckEmailNotifier) {
        return new ReviewDataStep(healthCheckService, healthCheckEmailNotifier);
    }

    // Requesting analysis also needs the health check configuration, forum integration and a
    // SecurityContextProvider.
    @Bean
    public RequestAnalysisStep requestAnalysisStep(HealthCheckService healthCheckService, LegacyServiceProvider legacyServiceProvider,
        HealthCheckConfiguration healthCheckConfiguration, HealthCheckForumIntegration healthCheckForumIntegration,
        SecurityContextProvider securityContextProvider, HealthCheckErrorHandler healthCheckErrorHandler) {
        return new RequestAnalysisStep(healthCheckService, legacyServiceProvider, healthCheckConfiguration, healthCheckForumIntegration,
            securityContextProvider, healthCheckErrorHandler);
    }

    // The waiting step is the only one that receives both the news post notifier and the email
    // notifier.
    @Bean
    public WaitingOnAnalysisDataStep waitingOnAnalysisDataStep(HealthCheckService healthCheckService, LegacyServiceProvider legacyServiceProvider,
        HealthCheckConfiguration healthCheckConfiguration, HealthCheckForumIntegration healthCheckForumIntegration,
        HealthCheckErrorHandler healthCheckErrorHandler, HealthCheckNewsPostNotifier healthCheckNewsPostNotifier,
        HealthCheckEmailNotifier healthCheckEmailNotifier) {
        return new WaitingOnAnalysisDataStep(healthCheckService, legacyServiceProvider, healthCheckConfiguration, healthCheckForumIntegration,
            healthCheckErrorHandler, healthCheckNewsPostNotifier, healthCheckEmailNotifier);
    }

    // Viewing the report needs only the health check service.
    @Bean
    public ViewReportStep viewReportStep(HealthCheckService healthCheckService) {
        return new ViewReportStep(healthCheckService);
    }

    @Bean
    public DownloadZipStep downloadZipStep(HealthCheckService healthCheckService, HealthCheckEmailNotifier healthCheckEmailNotifier) {
        return new DownloadZipStep(healthCheckService, healthCheckEmailNotifier);
    }

    // Every Step a pipeline run lists needs an entry here, since the thread fetches each step by
    // key. ImmutableMap rejects null keys and values and fails at build time on a duplicate key,
    // so mapping one Step twice stops the context from starting. Iteration follows the insertion
    // order shown.
    @Bean
    public Map<HealthCheck.Step, PipelineStep> healthCheckStepsMap(
        DataCollectionStep dataCollectionStep,
        ZippingCollectionStep zippingCollectionStep,
        ReviewDataStep reviewDataStep,
        RequestAnalysisStep requestAnalysisStep,
        WaitingOnAnalysisDataStep waitingOnAnalysisDataStep,
        ViewReportStep viewReportStep,
        DownloadZipStep downloadZipStep) {
        return new ImmutableMap.Builder<HealthCheck.Step, PipelineStep>()
            .put(HealthCheck.Step.DATA_COLLECTION, dataCollectionStep)
            .put(HealthCheck.Step.ZIPPING_COLLECTION, zippingCollectionStep)
            .put(HealthCheck.Step.REVIEW_DATA, reviewDataStep)
            .put(HealthCheck.Step.REQUESTING_ANALYSIS, requestAnalysisStep)
            .put(HealthCheck.Step.WAITING_ON_ANALYSIS_DATA, waitingOnAnalysisDataStep)
            .put(HealthCheck.Step.VIEW_REPORT, viewReportStep)
            .put(HealthCheck.Step.DOWNLOAD_ZIP, downloadZipStep)
            .build();
    }
}
