/*
 * Expression function, taking no arguments, that returns every stored health check as a list of
 * DTO values. eval loads all runs from HealthCheckService and converts each one with
 * DataCollectionUtils and the injected TypeService. It then wraps the converted list into a single
 * value.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.suiteapi.type.TypeService;

import java.util.List;
import java.util.stream.Collectors;

public class HealthCheckGetAllFunction extends Function {
    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "healthCheck_getAllRuns_function";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private final transient HealthCheckService healthCheckService;
    private final transient TypeService typeService;

     HealthCheckGetAllFunction(HealthCheckService healthCheckService, TypeService typeService) {
        this.healthCheckService = healthCheckService;
        this.typeService = typeService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Any argument count other than zero is rejected here, before the service is queried.
        ParameterCountException.check(value, 0, 0);
        List<HealthCheck> healthChecks = healthCheckService.getAll();
        // Produces exactly one DTO per health check, in the order getAll returns them.
        List<Value> healthCheckDtoValues = healthChecks.stream().map(v -> DataCollectionUtils.convertToDtoValue(v, typeService))
                .collect(Collectors.toList());
        return DataCollectionUtils.cdtListToValue(healthCheckDtoValues);
    }

    /**
     * Reports the function to reevaluation metrics as a system rule, matching the collection
     * function.
     */
    @Override
    public ReevaluationMetrics.Kind getMetricsKind() {
        return ReevaluationMetrics.Kind.SYSTEM_RULE;
    }
}
