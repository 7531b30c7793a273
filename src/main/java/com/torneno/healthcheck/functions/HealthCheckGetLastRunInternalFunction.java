/*
 * Supplies the most recent health check, from HealthCheckService.getLast, to
 * AbstractHealthCheckGetFunction. Its eval returns a typed null when none exists and a DTO value
 * otherwise.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.type.TypeService;

public class HealthCheckGetLastRunInternalFunction extends AbstractHealthCheckGetFunction {
	private static final long serialVersionUID = 1L;
	private static final String FN_NAME = "healthCheck_getLastRun_appian_internal";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
	private final transient HealthCheckService healthCheckService;

	HealthCheckGetLastRunInternalFunction(HealthCheckService healthCheckService,
			TypeService typeService) {
		// The TypeService goes to the parent, which does the conversion.
		super(typeService);
		this.healthCheckService = healthCheckService;
	}

	@Override
	protected HealthCheck getHealthCheck() {
		return healthCheckService.getLast();
	}
}
