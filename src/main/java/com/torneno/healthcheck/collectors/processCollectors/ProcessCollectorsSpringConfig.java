/*
 * Spring configuration that registers the three process-related collectors: the process model
 * folder, process model sizing and process model collectors. Each factory method only passes its
 * injected services to the collector's constructor. The imported configurations are expected to
 * supply those services, including the process design, legacy, type, portal locale, health-check
 * service and cache beans.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.ap2.SuiteapiPortalSpringConfig;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.process.ProcessSpringConfig;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Configuration
@Import({
    ProcessSpringConfig.class,
    HealthCheckCacheSpringConfig.class,
    AppianLegacyServicesSpringConfig.class,
    AppianSharedSpringConfig.class,
    HealthCheckServiceSpringConfig.class,
    TypeSpringConfig.class,
    SuiteapiPortalSpringConfig.class,
    HealthCheckCacheSpringConfig.class
})
@SuppressWarnings("WeakerAccess")
public class ProcessCollectorsSpringConfig {

  // Order 2 ranks this collector after both order-1 beans when Spring injects collectors as an
  // ordered collection. Its folder UUID column looks folder ids up in HealthCheckCache, so this
  // ranking matters if those entries come from a collector that runs earlier. The method is
  // package-private, which Spring still accepts for @Bean methods.
  @Order(value = 2)
  @Bean
  ProcessModelCollector processModelCollector(ExtendedProcessDesignService processDesignService, HealthCheckCache healthCheckCache,
      ServiceContextProvider serviceContextProvider, TypeService typeService, LegacyServiceProvider legacyServiceProvider,
      SiteLocaleSettingsProvider siteLocaleSettingsProvider, HealthCheckService healthCheckService) {
    return new ProcessModelCollector(processDesignService, healthCheckCache, serviceContextProvider, typeService, legacyServiceProvider,
        siteLocaleSettingsProvider, healthCheckService);
  }

  // Shares order 1 with the sizing collector, so these two have no defined order relative to each
  // other.
  @Order(value = 1)
  @Bean
  public ProcessModelFolderCollector processModelFolderCollector(ExtendedProcessDesignService extendedProcessDesignService,
      HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
    return new ProcessModelFolderCollector(extendedProcessDesignService, healthCheckCache, healthCheckService);
  }

  @Order(value = 1)
  @Bean
  public ProcessModelSizingCollector processModelSizingCollector(ExtendedProcessDesignService processDesignService,
      LegacyServiceProvider legacyServiceProvider, HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
    return new ProcessModelSizingCollector(processDesignService, legacyServiceProvider, healthCheckService, healthCheckCache);
  }
}
