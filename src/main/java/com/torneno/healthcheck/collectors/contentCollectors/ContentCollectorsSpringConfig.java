/*
 * Registers the five content collectors as Spring beans, each built from the legacy service
 * provider, health check cache and health check service resolved from the context that the
 * imported configurations help populate. Spring fills each factory method's parameters from the
 * context, so no collector creates its own dependencies. Only the data store entity collector also
 * takes a TypeService.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Configuration
@Import({AppianLegacyServicesSpringConfig.class, HealthCheckCacheSpringConfig.class, HealthCheckServiceSpringConfig.class, TypeSpringConfig.class})
public class ContentCollectorsSpringConfig {

    // Every collector bean here carries @Order(1), so this annotation ranks none of them above
    // another when they are injected as an ordered collection.
    @Order(1)
    @Bean
    public DataStoreCollector dataStoreCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        // The DataStoreCollector constructor is package-private, so this call compiles only
        // because the config is in the same package.
        return new DataStoreCollector(legacyServiceProvider, healthCheckCache, healthCheckService);
    }

    @Order(1)
    @Bean
    public DataStoreEntityCollector dataStoreEntityCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService, TypeService typeService) {
        return new DataStoreEntityCollector(legacyServiceProvider, healthCheckCache, healthCheckService, typeService);
    }

    @Order(1)
    @Bean
    public DocumentFolderCollector documentFolderCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        return new DocumentFolderCollector(legacyServiceProvider, healthCheckCache, healthCheckService);
    }

    @Order(1)
    @Bean
    public RuleCollector ruleCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        // RuleCollector and RuleFolderCollector also have package-private constructors and rely on
        // sharing this package.
        return new RuleCollector(legacyServiceProvider, healthCheckCache, healthCheckService);
    }

    @Order(1)
    @Bean
    public RuleFolderCollector ruleFolderCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        return new RuleFolderCollector(legacyServiceProvider, healthCheckCache, healthCheckService);
    }

}
