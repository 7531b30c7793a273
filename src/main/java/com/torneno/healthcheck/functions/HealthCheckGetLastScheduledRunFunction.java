/*
 * Supplies the most recent scheduled health check, from HealthCheckService.getLastScheduled, to
 * AbstractHealthCheckGetFunction. Its eval returns a typed null when none exists and a DTO value
 * otherwise.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.type.TypeService;

public class HealthCheckGetLastScheduledRunFunction extends AbstractHealthCheckGetFunction {
	private static final long serialVersionUID = 1L;
	private static final String FN_NAME = "healthCheck_getLastScheduledRun_function";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
	private final transient HealthCheckService healthCheckService;

	HealthCheckGetLastScheduledRunFunction(HealthCheckService healthCheckService,
			TypeService typeService) {
		// Only the TypeService is handed up, since the parent performs the conversion.
		super(typeService);
		this.healthCheckService = healthCheckService;
	}

	@Override
	protected HealthCheck getHealthCheck() {
		return healthCheckService.getLastScheduled();
	}
}
