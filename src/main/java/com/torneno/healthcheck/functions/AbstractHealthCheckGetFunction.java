package com.torneno.healthcheck.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.suiteapi.type.TypeService;

/**
 * Base for zero-argument functions that return one HealthCheck as a DTO value; subclasses only
 * choose which record to return.
 */
public abstract class AbstractHealthCheckGetFunction extends Function {

	/**
	 * Transient because Function instances may be serialized while services are not; it is only
	 * set through the constructor.
	 */
	private final transient TypeService typeService;

	AbstractHealthCheckGetFunction(TypeService typeService) {
		this.typeService = typeService;
	}

	/**
	 * AbstractHealthCheckGetFunction has two implementations:
	 * HealthCheckGetLastRunInternalFunction and HealthCheckGetLastScheduledRunFunction.
	 * They respectively get the last HealthCheck and last scheduled HealthCheck, which
	 * means the functions are responsible for providing the correct HealthCheck to process
	 */
	protected abstract HealthCheck getHealthCheck();

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
		// Accepts exactly zero arguments and fails before any lookup otherwise.
		ParameterCountException.check(value, 0, 0);
		HealthCheck lastHealthCheck = getHealthCheck();

		// With no matching run the function yields a typed null instead of an empty DTO.
		if (lastHealthCheck == null) {
			return Type.NULL.nullValue();
		}
		return DataCollectionUtils.convertToDtoValue(lastHealthCheck, typeService);
	}
}
