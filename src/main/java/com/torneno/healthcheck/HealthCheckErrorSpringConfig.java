/*
 * Spring configuration exposing one HealthCheckErrorHandler bean. Spring supplies the bean
 * method's three parameters from the context, which the imported shared, notification and service
 * configurations add to.
 */
package com.torneno.healthcheck;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.notifications.HealthCheckNotificationSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    AppianSharedSpringConfig.class,
    HealthCheckNotificationSpringConfig.class,
    HealthCheckServiceSpringConfig.class
})
public class HealthCheckErrorSpringConfig {

  // Each dependency is injected by type as a method parameter, and the handler receives them
  // through its constructor.
  @Bean
  public HealthCheckErrorHandler healthCheckErrorHandler(
      HealthCheckService healthCheckService,
      ServiceContextProvider serviceContextProvider,
      HealthCheckEmailNotifier healthCheckEmailNotifier) {
    return new HealthCheckErrorHandler(healthCheckService, serviceContextProvider, healthCheckEmailNotifier);
  }
}
