/*
 * Registers one HealthCheckEncryptionService bean, built with its no-argument constructor, for
 * Spring to inject wherever the service is needed.
 */
package com.torneno.healthcheck.encryption;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HealthCheckEncryptionSpringConfig {

    @Bean
    public HealthCheckEncryptionService healthCheckEncryptionService() {
        return new HealthCheckEncryptionService();
    }
}
