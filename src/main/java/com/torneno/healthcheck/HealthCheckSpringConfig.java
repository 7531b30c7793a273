/*
 * Wires the health check feature into Spring by importing the configurations that supply the
 * controller, encryption, function, debug, monitor task and reaction beans, along with the portal
 * and AG configurations. It then builds the beans where those pieces meet. The expression
 * functions are gathered into one FunctionSupplier keyed by each function's FN_ID. The start
 * reaction receives the controller and group service, and the scheduler receives the site locale
 * settings and the MonitorTask beans. Spring creates each bean from the parameters it injects, so
 * the only order needed is the one its dependency resolution already follows.
 */
package com.torneno.healthcheck;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ap2.SuiteapiPortalSpringConfig;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.controller.HealthCheckControllerSpringConfig;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionService;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionSpringConfig;
import com.torneno.healthcheck.functions.HealthCheckCollectionFunction;
import com.torneno.healthcheck.functions.HealthCheckErrorFunction;
import com.torneno.healthcheck.functions.HealthCheckFunctionsSpringConfig;
import com.torneno.healthcheck.functions.HealthCheckGetAllFunction;
import com.torneno.healthcheck.functions.HealthCheckGetLastRunInternalFunction;
import com.torneno.healthcheck.functions.HealthCheckGetLastScheduledRunFunction;
import com.torneno.healthcheck.functions.IsHealthCheckPluginInstalled;
import com.torneno.healthcheck.functions.IsInvalidHealthCheckEnvironment;
import com.torneno.healthcheck.functions.LatestHealthCheckFunction;
import com.torneno.healthcheck.functions.StringLiteralToHealthCheckEncryptedValueFunction;
import com.torneno.healthcheck.functions.debug.HealthCheckDebugFunctionsSpringConfig;
import com.torneno.healthcheck.functions.debug.IsFileCollectedByHealthCheck;
import com.torneno.healthcheck.monitorTask.HealthCheckMonitorTaskSpringConfig;
import com.torneno.healthcheck.monitorTask.MonitorTask;
import com.torneno.healthcheck.reactions.HealthCheckReactionSpringConfig;
import com.torneno.suiteapi.personalization.GroupService;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(
    value = {
        AgSpringConfig.class,
        HealthCheckControllerSpringConfig.class,
        HealthCheckDebugFunctionsSpringConfig.class,
        HealthCheckEncryptionSpringConfig.class,
        HealthCheckFunctionsSpringConfig.class,
        HealthCheckMonitorTaskSpringConfig.class,
        HealthCheckReactionSpringConfig.class,
        SuiteapiPortalSpringConfig.class,
    })
public class HealthCheckSpringConfig {
    // Ten function beans are injected by type and registered under their own FN_ID constants, so
    // the returned supplier holds each function by its Id.
    @Bean
    public FunctionSupplier healthCheckFunctions(HealthCheckCollectionFunction healthCheckCollectionFunction,
            HealthCheckGetAllFunction healthCheckGetAllFunction, HealthCheckGetLastRunInternalFunction healthCheckGetLastRunInternalFunction,
            LatestHealthCheckFunction latestHealthCheckFunction, HealthCheckGetLastScheduledRunFunction healthCheckGetLastScheduledRunFunction,
            IsInvalidHealthCheckEnvironment isInvalidHealthCheckEnvironment, IsHealthCheckPluginInstalled isHealthCheckPluginInstalled,
            HealthCheckErrorFunction healthCheckErrorFunction,
            StringLiteralToHealthCheckEncryptedValueFunction stringLiteralToHealthCheckEncryptedValueFunction,
            IsFileCollectedByHealthCheck isFileCollectedByHealthCheck) {
        // Guava's builder rejects duplicate keys in build(), so two functions sharing an FN_ID
        // would make this bean, and with it context startup, fail with IllegalArgumentException;
        // the resulting map is immutable and keeps insertion order.
        ImmutableMap<Id, Function> functions =
                ImmutableMap.<Id, Function>builder()
                        .put(HealthCheckCollectionFunction.FN_ID, healthCheckCollectionFunction)
                        .put(HealthCheckGetAllFunction.FN_ID, healthCheckGetAllFunction)
                        .put(HealthCheckGetLastRunInternalFunction.FN_ID, healthCheckGetLastRunInternalFunction)
                        .put(LatestHealthCheckFunction.FN_ID, latestHealthCheckFunction)
                        .put(HealthCheckGetLastScheduledRunFunction.FN_ID, healthCheckGetLastScheduledRunFunction)
                        .put(IsInvalidHealthCheckEnvironment.FN_ID, isInvalidHealthCheckEnvironment)
                        .put(IsHealthCheckPluginInstalled.FN_ID, isHealthCheckPluginInstalled)
                        .put(HealthCheckErrorFunction.FN_ID, healthCheckErrorFunction)
                        .put(StringLiteralToHealthCheckEncryptedValueFunction.FN_ID, stringLiteralToHealthCheckEncryptedValueFunction)
                        .put(IsFileCollectedByHealthCheck.FN_ID, isFileCollectedByHealthCheck)
                        .build();
        return new FunctionSupplier(functions);
    }

    // Builds the encryption function from the HealthCheckEncryptionService bean; Spring then
    // injects this same instance into healthCheckFunctions, which lists it under its FN_ID.
    @Bean
    public StringLiteralToHealthCheckEncryptedValueFunction stringLiteralToHealthCheckEncryptedValueFunction(
            HealthCheckEncryptionService healthCheckEncryptionService) {
        return new StringLiteralToHealthCheckEncryptedValueFunction(healthCheckEncryptionService);
    }

    // StartHealthCheckReaction has a package-private constructor, so only code in this package,
    // such as this bean method, can create it.
    @Bean
    public StartHealthCheckReaction healthCheckDataCollectionReaction(HealthCheckController healthCheckController, GroupService groupService) {
        return new StartHealthCheckReaction(healthCheckController, groupService);
    }

    // Spring calls the scheduler's shutdown() when the context closes; the List parameter collects
    // all MonitorTask beans in the context.
    @Bean(destroyMethod = "shutdown")
    public HealthCheckScheduler healthCheckScheduler(SiteLocaleSettingsProvider localeSettingsProvider, List<MonitorTask> monitorTasks) {
        return new HealthCheckScheduler(localeSettingsProvider, monitorTasks);
    }
}
