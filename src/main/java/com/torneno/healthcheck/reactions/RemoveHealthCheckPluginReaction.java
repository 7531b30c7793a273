/*
 * Uninstalls the health check plugin through the plugin container. activate takes no arguments and
 * returns FALSE at once if the plugin is not installed. Otherwise it returns the result of
 * removeHealthCheckPlugin, which is TRUE only when the uninstall call ends without a
 * PluginException.
 */
package com.torneno.healthcheck.reactions;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.functions.IsHealthCheckPluginInstalled;
import com.torneno.plugins.ContainerManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginException;
import com.google.common.base.Preconditions;

public class RemoveHealthCheckPluginReaction implements ReactionFunction {
  private static final String HEALTH_CHECK_REACTION_KEY = "remove_healthCheck_plugin_reaction";
  private static final String HEALTH_CHECK_PLUGIN_KEY = "com.torneno.plugins.labs";

  public String getKey() {
    return HEALTH_CHECK_REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args){
    Preconditions.checkArgument(args.length == 0);
    // Returns FALSE early when the plugin is not installed, so the container is not asked to
    // uninstall it.
    if (!IsHealthCheckPluginInstalled.isHealthCheckPluginInstalled()) {
      return Value.FALSE;
    }
    return removeHealthCheckPlugin() ? Value.TRUE : Value.FALSE;
  }

  /**
   * Public and static, so it can be called without a reaction instance.
   */
  public static boolean removeHealthCheckPlugin() {
    ContainerManager containerManager = ContainerManager.getInstance();
    // Returns false when no container instance is available.
    if (containerManager != null) {
      try {
        Plugin healthCheckPlugin = containerManager.getPluginAccessor().getPlugin(HEALTH_CHECK_PLUGIN_KEY);
        containerManager.getPluginController().uninstall(healthCheckPlugin);
        return true;
      } catch (PluginException e) {
        return false;
      }
    }
    return false;
  }
}
