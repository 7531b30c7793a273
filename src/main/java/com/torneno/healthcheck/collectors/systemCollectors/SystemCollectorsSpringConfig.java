/*
 * Registers each system collector as a Spring bean. It imports the service and cache
 * configurations so their HealthCheckService and HealthCheckCache beans can be injected into these
 * factory methods. Every bean here has the same Order value of 1, so these annotations do not rank
 * one collector ahead of another.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Configuration
@Import({HealthCheckServiceSpringConfig.class, HealthCheckCacheSpringConfig.class})
public class SystemCollectorsSpringConfig {
    @Bean
    @Order(1)
    public AppianConfigFileCollector appianConfigFileCollector(HealthCheckService healthCheckService) {
        return new AppianConfigFileCollector(healthCheckService);
    }

    @Bean
    @Order(1)
    public AppianInfoCollector appianInfoCollector() { return new AppianInfoCollector(); }

    @Bean
    @Order(1)
    public FileListCollector fileListCollector(HealthCheckService healthCheckService) { return new FileListCollector(healthCheckService); }

    @Bean
    @Order(1)
    public PluginsCollector pluginsCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        return new PluginsCollector(healthCheckService, healthCheckCache);
    }

    @Bean
    @Order(1)
    public SystemInfoCollector systemInfoCollector() { return new SystemInfoCollector(); }

    @Bean
    @Order(1)
    public PluginApiCollector pluginApiCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        return new PluginApiCollector(healthCheckService, healthCheckCache);
    }

    @Bean
    @Order(1)
    public FilteredCustomPropertiesCollector filteredCustomPropertiesCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        return new FilteredCustomPropertiesCollector();
    }

}
