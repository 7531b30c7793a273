// Stand-in for the host platform, not the host: changes the installed plugins in the SiteRegistry.
package com.atlassian.plugin;

import com.torneno.suite.SiteRegistry;

import java.io.File;

public class PluginController {
    /**
     * Removes the plugin from the registry and deletes its jar file, when it has one.
     *
     * @throws PluginException when the plugin is null or not installed, or its jar cannot be deleted
     */
    public void uninstall(Plugin plugin) throws PluginException {
        if (plugin == null) {
            throw new PluginException("No plugin to uninstall");
        }
        if (!SiteRegistry.get().remove(plugin)) {
            throw new PluginException("Plugin " + plugin.getKey() + " is not installed");
        }
        File jar = plugin.getJarFile();
        if (jar != null && jar.exists() && !jar.delete()) {
            throw new PluginException("Could not delete " + jar);
        }
    }
}
