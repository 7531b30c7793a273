/*
 * Expression function reporting whether the plugin with key com.torneno.plugins.labs is among the
 * enabled plugins. The static check can also be called directly from Java, and eval wraps its
 * result in the platform's integer-encoded boolean.
 */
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
import com.torneno.plugins.ContainerManager;

public class IsHealthCheckPluginInstalled extends Function {

    private static final String HEALTH_CHECK_PLUGIN_KEY = "com.torneno.plugins.labs";
    private static final String FN_NAME = "healthCheck_isPluginInstalled";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        return Type.BOOLEAN.valueOf(isHealthCheckPluginInstalled() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
    }

    @SuppressWarnings({"squid:S4276"})
    public static boolean isHealthCheckPluginInstalled() {
        ContainerManager containerManager = ContainerManager.getInstance();
        // When ContainerManager.getInstance() returns null the result is false, so the function
        // reports the plugin as not installed instead of failing.
        if (containerManager != null) {
            // Only enabled plugins are searched, so a matching key that is not in the enabled list
            // yields false.
            return containerManager.getPluginAccessor().getEnabledPlugins().stream()
                    .anyMatch(p -> HEALTH_CHECK_PLUGIN_KEY.equals(p.getKey()));
        }

        return false;
    }
}
