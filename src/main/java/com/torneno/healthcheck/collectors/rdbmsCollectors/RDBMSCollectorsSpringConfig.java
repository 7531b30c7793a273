package com.torneno.healthcheck.collectors.rdbmsCollectors;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.sites.backend.SiteService;
import com.torneno.uicontainer.service.UiContainerService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

/**
 * Registers the collectors of objects kept in the relational store, sites and tempo reports. The
 * imported configs supply the site and UI container services, the health check service and the
 * cache.
 */
@Configuration
@Import({
    // The shared config supplies the site and UI container services. The other two supply the
    // health check service and the cache.
    AppianSharedSpringConfig.class,
    HealthCheckServiceSpringConfig.class,
    HealthCheckCacheSpringConfig.class
})
public class RDBMSCollectorsSpringConfig {

    // Both fill the uuid cache, so they take order 1 to run before the application object
    // collector (order 3), which reads and then clears it.
    @Order(1)
    @Bean
    public SitesCollector sitesCollector(SiteService siteService, HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        // Both collectors get the same cache bean, so the uuids they put there are seen by the
        // collectors that run after them.
        return new SitesCollector(siteService, healthCheckService, healthCheckCache);
    }

    // Equal order values leave these two unordered relative to each other; only their place before
    // order 3 matters.
    @Order(1)
    @Bean
    public TempoReportCollector tempoReportCollector(UiContainerService uiContainerService, HealthCheckService healthCheckService,
        HealthCheckCache healthCheckCache) {
        return new TempoReportCollector(uiContainerService, healthCheckService, healthCheckCache);
    }
}
