// Stand-in for the host platform, not the host: looks up the plugins held in the SiteRegistry.
package com.atlassian.plugin;

import com.torneno.suite.SiteRegistry;

import java.util.Collection;
import java.util.Objects;

public class PluginAccessor {
    public Collection<Plugin> getEnabledPlugins() {
        return SiteRegistry.get().all(Plugin.class, Plugin::isEnabled);
    }

    /** The plugin with this key, enabled or not, or null. */
    public Plugin getPlugin(String key) {
        return SiteRegistry.get().find(Plugin.class, p -> Objects.equals(key, p.getKey())).orElse(null);
    }
}
