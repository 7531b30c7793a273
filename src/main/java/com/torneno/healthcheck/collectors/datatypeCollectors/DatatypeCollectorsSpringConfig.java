/*
 * Spring configuration that registers DatatypeCollector as a bean. It imports the type, shared,
 * health-check service and health-check cache configurations, which are expected to provide the
 * ExtendedTypeService, ServiceContextProvider, HealthCheckService and HealthCheckCache injected
 * into the factory method.
 */
package com.torneno.healthcheck.collectors.datatypeCollectors;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.cache.HealthCheckCacheSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Configuration
@Import({TypeSpringConfig.class,
         AppianSharedSpringConfig.class,
         HealthCheckServiceSpringConfig.class,
         HealthCheckCacheSpringConfig.class
})
public class DatatypeCollectorsSpringConfig {

  // Spring uses @Order on a bean method to sort the bean when it is injected into an ordered
  // collection. Value 1 ranks this collector ahead of beans with higher values.
  @Order(value = 1)
  @Bean
  public DatatypeCollector datatypeCollector(ExtendedTypeService extendedTypeService, ServiceContextProvider serviceContextProvider,
      HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
    return new DatatypeCollector(extendedTypeService, serviceContextProvider, healthCheckService, healthCheckCache);
  }
}
