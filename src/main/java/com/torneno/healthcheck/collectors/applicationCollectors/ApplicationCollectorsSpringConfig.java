/*
 * Spring configuration that builds the two application collectors from the same four dependencies.
 * It imports the configurations that supply the legacy application service, the health-check
 * service and the health-check cache. Both collector beans receive the cache bean, so the names
 * stored by the application collector and the clearing done by the object collector go through the
 * cache that this configuration injects.
 */
package com.torneno.healthcheck.collectors.applicationCollectors;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.applications.ApplicationService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Configuration
@Import({
        AppianLegacyServicesSpringConfig.class,
        HealthCheckServiceSpringConfig.class,
        HealthCheckCacheSpringConfig.class
})
public class ApplicationCollectorsSpringConfig {
    // Order 1 ranks this bean ahead of the object collector's order 3 wherever Spring sorts the
    // collectors. The object collector clears the cache when it finishes.
    @Order(1)
    @Bean
    public ApplicationCollector applicationCollector(ApplicationService applicationService,
                                                    SecurityEscalator securityEscalator,
                                                    HealthCheckService healthCheckService,
                                                    HealthCheckCache healthCheckCache) {
        // The collector constructors are package-private, so the beans must be built from this
        // package.
        return new ApplicationCollector(applicationService, securityEscalator, healthCheckService, healthCheckCache);
    }

    @Order (3)
    @Bean
    public ApplicationObjectCollector applicationObjectCollector(ApplicationService applicationService,
                                                                 SecurityEscalator securityEscalator,
                                                                 HealthCheckService healthCheckService,
                                                                 HealthCheckCache healthCheckCache) {
        return new ApplicationObjectCollector(applicationService, securityEscalator, healthCheckService, healthCheckCache);
    }
}
