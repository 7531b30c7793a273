/*
 * Spring configuration that registers the five health check reaction beans. The imported
 * configurations supply the services these beans need, and Spring passes them to each bean method
 * by parameter type. The cancel, close and request-analysis reactions share the same health check
 * service and group service for storing run state and checking the caller's user type. The plugin
 * removal reaction needs no dependencies.
 */
package com.torneno.healthcheck.reactions;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.config.EncryptionSpringConfig;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.HealthCheckErrorSpringConfig;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.controller.HealthCheckControllerSpringConfig;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionService;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionSpringConfig;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegration;
import com.torneno.healthcheck.forumIntegration.HealthCheckForumIntegrationSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.suiteapi.encryption.EncryptionService;
import com.torneno.suiteapi.personalization.GroupService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    // Each imported configuration must provide a bean of every type the methods below take as a
    // parameter, or context startup fails.
    AgSpringConfig.class,
    EncryptionSpringConfig.class,
    HealthCheckControllerSpringConfig.class,
    HealthCheckEncryptionSpringConfig.class,
    HealthCheckErrorSpringConfig.class,
    HealthCheckForumIntegrationSpringConfig.class,
    HealthCheckServiceSpringConfig.class
})
public class HealthCheckReactionSpringConfig {
  @Bean
  public HealthCheckCancelRunReaction healthCheckCancelRunReaction(
      HealthCheckService healthCheckService,
      GroupService groupService) {
    return new HealthCheckCancelRunReaction(healthCheckService, groupService);
  }

  @Bean
  public HealthCheckCloseRunReaction healthCheckCloseRunReaction(
      HealthCheckService healthCheckService,
      GroupService groupService){
    return new HealthCheckCloseRunReaction(healthCheckService, groupService);
  }

  @Bean
  public HealthCheckRequestAnalysisReaction healthCheckRequestAnalysisReaction(
      HealthCheckService healthCheckService,
      GroupService groupService,
      HealthCheckErrorHandler healthCheckErrorHandler,
      HealthCheckController healthCheckController){
    return new HealthCheckRequestAnalysisReaction(healthCheckService, groupService, healthCheckController);
  }

  @Bean
  public HealthCheckCredentialValidationReaction healthCheckValidateCredentialReaction(HealthCheckForumIntegration healthCheckForumIntegration,
                                                                                       EncryptionService encryptionService,
                                                                                       HealthCheckEncryptionService healthCheckEncryptionService) {
    return new HealthCheckCredentialValidationReaction(healthCheckForumIntegration, encryptionService, healthCheckEncryptionService);
  }

  @Bean
  public RemoveHealthCheckPluginReaction removeHealthCheckPluginReaction(){
    // Built without dependencies because it reaches the plugin container through its static
    // accessor.
    return new RemoveHealthCheckPluginReaction();
  }
}
