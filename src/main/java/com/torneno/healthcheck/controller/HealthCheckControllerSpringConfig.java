/*
 * Registers HealthCheckController as a Spring bean and imports the configurations that supply its
 * collaborators.
 */
package com.torneno.healthcheck.controller;

import com.torneno.ap2.SuiteapiPortalSpringConfig;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.HealthCheckErrorSpringConfig;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegrationSpringConfig;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.pipeline.HealthCheckPipelineSpringConfig;
import com.torneno.healthcheck.pipeline.PipelineStep;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.HealthCheckConfiguration;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({HealthCheckErrorSpringConfig.class
		,HealthCheckForumIntegrationSpringConfig.class
		,HealthCheckPipelineSpringConfig.class
		,HealthCheckServiceSpringConfig.class
		, SecuritySpringConfig.class
  ,SuiteapiPortalSpringConfig.class
  ,SuiteSpringConfig.class
})
public class HealthCheckControllerSpringConfig {

  // Spring fills each parameter from the context; the step map arrives as healthCheckStepsMap and
  // becomes the controller's stepMap. The constructor is package-private, so this factory has to
  // stay in the controller's package.
  @Bean
  public HealthCheckController healthCheckController(HealthCheckService healthCheckService,
      HealthCheckConfiguration healthCheckConfiguration, HealthCheckForumIntegration healthCheckForumIntegration,
      SecurityContextProvider securityContextProvider, SiteLocaleSettingsProvider localeSettingsProvider, Map<HealthCheck.Step, PipelineStep> healthCheckStepsMap,
      HealthCheckErrorHandler healthCheckErrorHandler) {

    return new HealthCheckController(healthCheckService, healthCheckConfiguration, healthCheckForumIntegration, securityContextProvider, localeSettingsProvider, healthCheckStepsMap, healthCheckErrorHandler);
  }
}
