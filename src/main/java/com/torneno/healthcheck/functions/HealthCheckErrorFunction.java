/*
 * Expression function that turns an error code string into a message from HealthCheckErrorHandler,
 * optionally returning the detailed text instead.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.AppianErrorCode;
import com.torneno.healthcheck.HealthCheckErrorHandler;

public class HealthCheckErrorFunction extends Function {

    public static final String FN_NAME = "hc_errorLookup";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String[] KEYWORDS = {"errorType"};
    private final transient HealthCheckErrorHandler healthCheckErrorHandler;
    private static final long serialVersionUID = 1L;

    public HealthCheckErrorFunction(HealthCheckErrorHandler healthCheckErrorHandler) {
        this.healthCheckErrorHandler = healthCheckErrorHandler;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Accepts one or two arguments; the first is converted to an AppianErrorCode through its
        // string form.
        check(value, 1, 2);

        AppianErrorCode errorCode = AppianErrorCode.toErrorCode(value[0].toString());
        String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(errorCode);
        // Only the exact, case-sensitive string "Details" as the second argument switches to
        // getErrorMessageDetails. Any other value keeps the standard message, which is always
        // looked up first.
        if (value.length > 1 && value[1].toString().equals("Details")) {
            errorMessage = healthCheckErrorHandler.getErrorMessageDetails(errorCode);
        }
        return Type.STRING.valueOf(errorMessage);
    }
}
