/*
 * Lists the module descriptors of every enabled, non-system plugin and writes one row per module
 * to a single "plugins" output. Each row holds the plugin key, name and version, the module key,
 * and the descriptor's class name. getNewIterator takes a fresh snapshot from the plugin accessor
 * on each call. The writer built in the constructor turns each descriptor into those five columns.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.plugins.ContainerManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.metadata.DefaultPluginMetadataManager;
import com.atlassian.plugin.metadata.PluginMetadataManager;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PluginsCollector extends AbstractAppianObjectCollector<ModuleDescriptor<?>> {

    private final PluginMetadataManager pluginMetadataManager = new DefaultPluginMetadataManager();
    private List<CollectedObjectWriter<ModuleDescriptor<?>>> writers;
    private String filename = "plugins";

    public PluginsCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        super(healthCheckService,healthCheckCache);
        constructWriters();
    }

    @Override
    protected List<CollectedObjectWriter<ModuleDescriptor<?>>> getWriters() {
        return writers;
    }

    @Override
    protected Iterator<ModuleDescriptor<?>> getNewIterator() {
        // System plugins are filtered out before flattening, so they add no modules. A plugin with
        // no modules adds no rows.
        List<ModuleDescriptor<?>> plugins = ContainerManager.getInstance().getPluginAccessor().getEnabledPlugins().stream()
            .filter(plugin -> !plugin.isSystemPlugin()).map(Plugin::getModuleDescriptors).flatMap(Collection::stream).collect(Collectors.toList());
        return plugins.iterator();
    }

    private void constructWriters() {
        this.writers = new ArrayList<>();
        // Module Class is the runtime simple class name of the descriptor object itself. Plugin
        // Name and Plugin Version are read through the descriptor's owning plugin.
        CollectedObjectWriter<ModuleDescriptor<?>> pluginWriter = new CollectedObjectWriterSingle<>(filename,
            new ImmutableMap.Builder<String, Function<ModuleDescriptor, String>>()
                .put("Plugin Key", ModuleDescriptor::getPluginKey)
                .put("Plugin Name", d -> d.getPlugin().getName())
                .put("Plugin Version", d -> d.getPlugin().getPluginInformation().getVersion())
                .put("Module Key", ModuleDescriptor::getKey)
                .put("Module Class", d -> d.getClass().getSimpleName())
                .build());
        this.writers.add(pluginWriter);
    }
}
