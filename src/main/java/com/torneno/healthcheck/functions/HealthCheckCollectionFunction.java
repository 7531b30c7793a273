/*
 * Expression function, taking no arguments, that reports the status of the most recent health
 * check as a dictionary. eval fetches the last run from HealthCheckService. With no run it returns
 * a two-key dictionary with running and success both false. Otherwise createReturn maps status,
 * step, start time, site name and running collector to keys, using isSuccess and the static
 * helpers to build boolean and date values.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.Constants;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class HealthCheckCollectionFunction extends Function {

	private static final long serialVersionUID = 1L;
	private static final String FN_NAME = "healthCheck_dataCollectionStatus_function";
	/**
	 * Formats in the JVM's default zone as year, month and day, then hours and minutes joined with
	 * no separator; for example, hour 9 and minute 5 render as "0905" at the end of the string.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy_MM_dd_HHmm").withZone(ZoneId.systemDefault());
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
	private final transient HealthCheckService healthCheckService;

	HealthCheckCollectionFunction(HealthCheckService healthCheckService) {
		this.healthCheckService = healthCheckService;
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
		ParameterCountException.check(value, 0, 0);
		HealthCheck lastHealthCheck = healthCheckService.getLast();
		if (lastHealthCheck == null) {
			return createReturnNull();
		}
		return createReturn(lastHealthCheck);
	}

	/**
	 * Success needs COMPLETED status and every collector run, so a completed check with
	 * collectorsRun 7 and collectorsTotal 8 is not a success; Objects.equals also treats two null
	 * counts as equal.
	 */
	private boolean isSuccess(HealthCheck hc) {
		return HealthCheck.Status.COMPLETED.equals(hc.getStatus()) && Objects.equals(hc.getCollectorsRun(), hc
				.getCollectorsTotal());
	}

	private Value createReturn(HealthCheck lastHealthCheck) {
		return DictionaryBuilder.builder()
				.put("running", getBooleanValue(HealthCheck.Status.RUNNING.equals(lastHealthCheck.getStatus())))
				.put(
						"step",
						(lastHealthCheck.getStep() == null ? Type.STRING.valueOf("") : Type.STRING.valueOf(lastHealthCheck
								.getStep().name())))
				.put("success", getBooleanValue(isSuccess(lastHealthCheck)))
				.put("startDate", getFormattedStartDate(lastHealthCheck.getStartTs()))
				.put("siteName", Type.STRING.valueOf(lastHealthCheck.getServerName()))
				.put("cancelled",
						lastHealthCheck.getStatus().equals(HealthCheck.Status.CANCELLED) ? Value.TRUE : Value.FALSE)
				.put("cancelling",
						lastHealthCheck.getStatus().equals(HealthCheck.Status.CANCELLING) ? Value.TRUE : Value.FALSE)
				.put("runningCollector", Type.STRING.valueOf(lastHealthCheck.getRunningCollector()))
				.put("failed", getBooleanValue(HealthCheck.Status.FAILED.equals(lastHealthCheck.getStatus())))
				.buildValue();
	}

	/**
	 * Only running and success are present here, so callers reading step, startDate or other keys
	 * get nothing when no health check exists.
	 */
	private Value createReturnNull() {
		return DictionaryBuilder.builder()
				.put("running", Value.FALSE)
				.put("success", Value.FALSE)
				.buildValue();
	}

	@Override
	public ReevaluationMetrics.Kind getMetricsKind() {
		return ReevaluationMetrics.Kind.SYSTEM_RULE;
	}

	/**
	 * Booleans are carried as the platform's integer BOOLEAN_TRUE and BOOLEAN_FALSE constants,
	 * which is why the return type is Value<Integer>.
	 */
	private static Value<Integer> getBooleanValue(boolean value) {
		return Type.BOOLEAN.valueOf(value ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
	}

	/**
	 * A null timestamp yields a typed null rather than an empty string.
	 */
	private static Value getFormattedStartDate(Long milli) {
		if (milli != null) {
			return Type.STRING.valueOf(formatter.format(Instant.ofEpochMilli(milli)));
		}
		return Type.NULL.nullValue();
	}
}
