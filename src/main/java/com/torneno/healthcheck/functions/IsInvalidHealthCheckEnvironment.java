package com.torneno.healthcheck.functions;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.utils.EnvironmentUtils;

/**
 * True only on a distributed instance without shared logs, the one setup the check treats as
 * unsupported.
 */
public class IsInvalidHealthCheckEnvironment extends Function {
	private static final String FN_NAME = "healthCheck_isInvalidEnvironment";
	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		// Ignores any arguments passed in.
		return Type.BOOLEAN.valueOf(isInvalidConfiguration() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
	}

	/**
	 * If the instance is distributed but the logs are not shared, this means the environment is unsupported.
	 *
	 * @return true if invalid configuration, false otherwise
	 */
	public static boolean isInvalidConfiguration() {
		return EnvironmentUtils.isDistributed() && !EnvironmentUtils.hasSharedLogs();
	}
}
