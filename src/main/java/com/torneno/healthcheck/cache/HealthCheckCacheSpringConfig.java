/*
 * Creates the single HealthCheckCache bean from the BinderFacade and AppianObjectService of the
 * imported binding and object query configurations, plus two caches obtained from the cache
 * factory, one for (type, id) to UUID and one for UUID to name and type.
 */
package com.torneno.healthcheck.cache;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.cache.Cache;
import com.torneno.ix.binding.BinderFacade;
import com.torneno.ix.binding.BindingSpringConfig;
import com.torneno.object.AppianObjectService;
import com.torneno.object.query.ObjectQuerySpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(value = {BindingSpringConfig.class, ObjectQuerySpringConfig.class})
public class HealthCheckCacheSpringConfig {
    @Bean
    public HealthCheckCache healthCheckCacheHolder(BinderFacade binderFacade,  AppianObjectService appianObjectService) {
        // Each cache is obtained through its own configuration file, so the two are configured and
        // cleared independently of each other.
        Cache typedIdToUuidCache = AppianCacheFactory.getInstance()
                .getCache("appian/cache/jcs-healthCheckTypedIdToUuid-config.ccf");
        Cache uuidToNameTypeStringCache = AppianCacheFactory.getInstance()
                .getCache("appian/cache/jcs-healthCheckUuidToNameAndType-config.ccf");
        return new HealthCheckCache(binderFacade, appianObjectService, typedIdToUuidCache, uuidToNameTypeStringCache);
    }
}
