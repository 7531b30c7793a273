// Stand-in for the host platform, not the host: a diagnostic function, available only while its
// feature toggle is on.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public abstract class AbstractDebugFunction extends Function {
    private static final long serialVersionUID = 1L;

    public abstract Id getFnId();

    protected abstract Value debugEval(EvalPath evalPath, Value[] parameters, AppianScriptContext currentContext)
        throws ScriptException;

    protected abstract boolean getFeatureToggleValue();

    @Override
    public final Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        if (!getFeatureToggleValue()) {
            throw new ScriptException("The function " + getFnId() + " is not available: its feature toggle is off");
        }
        return debugEval(evalPath, value, context);
    }
}
