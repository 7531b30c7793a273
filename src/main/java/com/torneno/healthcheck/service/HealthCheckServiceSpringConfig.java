/*
 * Spring configuration that pulls in the DAO configuration and builds the health-check service
 * bean. The service is given a cache obtained from the cache factory, set up for one entry,
 * cluster-wide distribution with local reads, and a 60-second idle timeout. That single entry
 * holds the service's cached latest run.
 */
package com.torneno.healthcheck.service;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.cache.Cache;
import com.torneno.cache.CacheAttributes;
import com.torneno.cache.CacheAttributesBuilder;
import com.torneno.healthcheck.persistence.HealthCheckDao;
import com.torneno.healthcheck.persistence.HealthCheckDaoSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(value = {HealthCheckDaoSpringConfig.class})
public class HealthCheckServiceSpringConfig {
	
	private static final String LAST_HEALTH_CHECK_CACHE_NAME = "lastHealthCheckCache";
	private static final CacheAttributes CACHE_ATTRIBUTES = new CacheAttributesBuilder()
																.setCacheName(LAST_HEALTH_CHECK_CACHE_NAME)
																.setMaxEntries(1) //Caching last update is enough for this
																.setCacheDistributionMode(CacheAttributes.CacheDistributionMode.FULLY_DISTRIBUTED_WITH_LOCAL_READS)//To make sure it works with cluster and less expensive local reads 
																.setMaxMemoryIdleTimeSeconds(60L) //Timeout the cache value after 60 seconds
																.createCacheAttributes();
	
    @Bean
    public HealthCheckService healthCheckService(HealthCheckDao healthCheckDao) {
    	// The cache is obtained once, when the bean is created, and is looked up by the attributes
    	// above, whose name identifies it.
    	final Cache lastHealthCheckCache = AppianCacheFactory.getInstance().getCache(CACHE_ATTRIBUTES);
    	return new HealthCheckServiceImpl(healthCheckDao, lastHealthCheckCache);
    }
}
