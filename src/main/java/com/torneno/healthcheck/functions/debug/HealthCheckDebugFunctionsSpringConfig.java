/*
 * Spring configuration that registers the isFileCollectedByHealthCheck debug function as a bean,
 * created through its no-argument constructor.
 */
package com.torneno.healthcheck.functions.debug;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HealthCheckDebugFunctionsSpringConfig {
  @Bean
  public IsFileCollectedByHealthCheck isFileCollectedByHealthCheck() {
    return new IsFileCollectedByHealthCheck();
  }
}
