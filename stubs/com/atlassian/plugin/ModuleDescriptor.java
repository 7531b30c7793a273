// Stand-in for the host platform, not the host: one module that a plugin declares (its key and
// owning plugin). A site may subclass it to name the module's kind (the class's simple name).
package com.atlassian.plugin;

public class ModuleDescriptor<T> {
    private final Plugin plugin;
    private final String key;

    public ModuleDescriptor(Plugin plugin, String key) {
        this.plugin = plugin;
        this.key = key;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getKey() {
        return key;
    }

    public String getPluginKey() {
        return plugin == null ? null : plugin.getKey();
    }
}
