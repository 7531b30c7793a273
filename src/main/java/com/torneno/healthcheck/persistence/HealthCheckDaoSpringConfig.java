package com.torneno.healthcheck.persistence;

import com.torneno.common.config.AppianSharedSpringConfig;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The DAO keeps its table in the host's primary data source, which the shared configuration
 * supplies.
 */
@Configuration
@Import(AppianSharedSpringConfig.class)
public class HealthCheckDaoSpringConfig {

    /**
     * Builds the DAO on the shared DataSource; building it creates the table when absent.
     */
    @Bean
    public HealthCheckDao healthCheckDao(DataSource dataSource) {
        return new HealthCheckDao(dataSource);
    }
}
