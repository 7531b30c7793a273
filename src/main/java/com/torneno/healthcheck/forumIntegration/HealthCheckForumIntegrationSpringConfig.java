/*
 * Spring configuration that wires the forum integration. It builds a report folder and a request
 * handler, then passes both into the integration object together with the legacy service provider
 * and the proxy configuration data. The two imported configurations are included so that those
 * parameter beans can be resolved.
 */
package com.torneno.healthcheck.forumIntegration;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.ProxyConfigurationData;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ AppianLegacyServicesSpringConfig.class, SuiteSpringConfig.class })
public class HealthCheckForumIntegrationSpringConfig {

    // This factory method has no public modifier, but Spring still calls it, and the folder it
    // returns is injected into healthCheckForumIntegration below.
    @Bean
    AnalysisReportFolder analysisReportFolder(LegacyServiceProvider legacyServiceProvider) {
        return new AnalysisReportFolder(legacyServiceProvider);
    }

    @Bean
    public ForumRequestHandler forumRequestHandler() {
        return new ForumRequestHandler();
    }

    @Bean
    public HealthCheckForumIntegration healthCheckForumIntegration(
            LegacyServiceProvider legacyServiceProvider,
            AnalysisReportFolder analysisReportFolder,
            ForumRequestHandler forumRequestHandler,
            ProxyConfigurationData proxyConfigurationData
    ) {
        return new HealthCheckForumIntegration(
                legacyServiceProvider,
                analysisReportFolder,
                forumRequestHandler,
                proxyConfigurationData
        );
    }
}
