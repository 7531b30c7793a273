/*
 * Spring configuration that registers each health check expression function as a bean. The
 * imported configurations contribute the services those functions need. Most functions receive
 * HealthCheckService, and the ones that return DTO values also receive a type service. The error
 * lookup receives HealthCheckErrorHandler. The plugin and environment checks are built with no
 * dependencies because their eval relies on static helpers.
 */
package com.torneno.healthcheck.functions;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.ExtendedUserProfileService;
import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.HealthCheckErrorSpringConfig;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.controller.HealthCheckControllerSpringConfig;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.service.HealthCheckServiceSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The factory parameters below are resolved from beans in the context, which these imports
 * contribute to. Dropping an import can leave a parameter with no matching bean and fail context
 * startup.
 */
@Configuration
@Import({
    AgSpringConfig.class,
    AppianLegacyServicesSpringConfig.class,
    AppianSharedSpringConfig.class,
    HealthCheckControllerSpringConfig.class,
    HealthCheckServiceSpringConfig.class,
    HealthCheckErrorSpringConfig.class,
    SuiteSpringConfig.class,
    TypeSpringConfig.class })
public class HealthCheckFunctionsSpringConfig {

    @Bean
    public HealthCheckCollectionFunction healthCheckCollectionFunction(
            HealthCheckService healthCheckService
    ) {
        return new HealthCheckCollectionFunction(healthCheckService);
    }

    @Bean
    public HealthCheckErrorFunction healthCheckErrorFunction(
            HealthCheckErrorHandler healthCheckErrorHandler) {
        return new HealthCheckErrorFunction(healthCheckErrorHandler);
    }

    @Bean
    public HealthCheckGetAllFunction healthCheckGetAllFunction(
            HealthCheckService healthCheckService,
            TypeService typeService
    ) {
        return new HealthCheckGetAllFunction(healthCheckService, typeService);
    }

    // The bean name comes from this method, healthCheckGetLastRunFunction, not from the
    // HealthCheckGetLastRunInternalFunction class. This matters to anything that looks the bean up
    // by name.
    @Bean
    public HealthCheckGetLastRunInternalFunction healthCheckGetLastRunFunction(
            HealthCheckService healthCheckService,
            TypeService typeService
    ) {
        return new HealthCheckGetLastRunInternalFunction(healthCheckService, typeService);
    }

    @Bean
    public HealthCheckGetLastScheduledRunFunction healthCheckGetLastScheduledRunFunction(
            HealthCheckService healthCheckService,
            TypeService typeService
    ) {
        return new HealthCheckGetLastScheduledRunFunction(
                healthCheckService,
                typeService
        );
    }

    // Neither of these two functions takes constructor arguments. Their results come from the
    // plugin container lookup and from EnvironmentUtils through static methods, so nothing needs
    // injecting.
    @Bean
    public IsInvalidHealthCheckEnvironment isInvalidHealthCheckEnvironment() {
        return new IsInvalidHealthCheckEnvironment();
    }

    @Bean
    public IsHealthCheckPluginInstalled isHealthCheckPluginInstalled() {
        return new IsHealthCheckPluginInstalled();
    }

    @Bean
    public LatestHealthCheckFunction latestHealthCheckFunction(
            HealthCheckController healthCheckController,
            ExtendedTypeService typeService,
            LegacyServiceProvider legacyServiceProvider,
            ExtendedUserProfileService extendedUserProfileService,
            GroupService groupService,
            HealthCheckService healthCheckService,
            ServiceContextProvider serviceContextProvider,
            HealthCheckConfiguration healthCheckConfiguration) {
        // The constructor takes the ExtendedTypeService bean as its type service, followed by the
        // legacy provider, user profile, group, health check, service context and configuration
        // beans in that order.
        return new LatestHealthCheckFunction(
                typeService,
                legacyServiceProvider,
                extendedUserProfileService,
                groupService,
                healthCheckService,
                serviceContextProvider,
                healthCheckConfiguration
        );
    }
}
