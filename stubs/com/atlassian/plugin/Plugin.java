// Stand-in for the host platform, not the host: an installed plugin (key, name, version, enabled,
// system or not, its jar file and its module descriptors), held in the SiteRegistry.
package com.atlassian.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Plugin {
    private String key;
    private String name;
    private final PluginInformation pluginInformation = new PluginInformation();
    private boolean enabled = true;
    private boolean systemPlugin;
    private File jarFile;
    private final List<ModuleDescriptor<?>> moduleDescriptors = new ArrayList<>();

    public Plugin(String key, String name, String version) {
        this.key = key;
        this.name = name;
        this.pluginInformation.setVersion(version);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public PluginInformation getPluginInformation() {
        return pluginInformation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSystemPlugin() {
        return systemPlugin;
    }

    public void setSystemPlugin(boolean systemPlugin) {
        this.systemPlugin = systemPlugin;
    }

    /** The plugin's jar in the plugin folder, or null. */
    public File getJarFile() {
        return jarFile;
    }

    public void setJarFile(File jarFile) {
        this.jarFile = jarFile;
    }

    public Collection<ModuleDescriptor<?>> getModuleDescriptors() {
        return Collections.unmodifiableList(moduleDescriptors);
    }

    /** Adds a module with this key to the plugin and returns it. */
    public ModuleDescriptor<?> addModuleDescriptor(String moduleKey) {
        return addModuleDescriptor(new ModuleDescriptor<Object>(this, moduleKey));
    }

    public ModuleDescriptor<?> addModuleDescriptor(ModuleDescriptor<?> descriptor) {
        moduleDescriptors.add(descriptor);
        return descriptor;
    }

    @Override
    public String toString() {
        return "Plugin[" + key + " " + pluginInformation.getVersion() + "]";
    }
}
