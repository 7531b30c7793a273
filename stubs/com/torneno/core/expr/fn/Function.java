// Stand-in for the host platform, not the host: an expression function. The host calls eval with
// the argument values and prints or uses the value it returns.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.ReevaluationMetrics;

import java.io.Serializable;
import java.util.Set;

public abstract class Function implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] keywords = new String[0];

    public abstract Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException;

    /** The names of the keyword parameters, in order. */
    public String[] getKeywords() {
        return keywords.clone();
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords == null ? new String[0] : keywords.clone();
    }

    /** Throws ParameterCountException unless min <= number of values <= max. */
    protected void check(Value[] values, int min, int max) {
        ParameterCountException.check(values, min, max);
    }

    public ReevaluationMetrics.Kind getMetricsKind() {
        return ReevaluationMetrics.Kind.FUNCTION;
    }

    public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
        return EvaluationEnvironmentType.ALL;
    }
}
