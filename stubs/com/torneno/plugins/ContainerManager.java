// Stand-in for the host platform, not the host: the plugin container, which gives access to the
// installed plugins (held in the SiteRegistry) and the means to change them.
package com.torneno.plugins;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;

public final class ContainerManager {
    private static final ContainerManager INSTANCE = new ContainerManager();

    private final PluginAccessor pluginAccessor = new PluginAccessor();
    private final PluginController pluginController = new PluginController();

    private ContainerManager() {
    }

    public static ContainerManager getInstance() {
        return INSTANCE;
    }

    public PluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }

    public PluginController getPluginController() {
        return pluginController;
    }
}
