// Stand-in for the host platform, not the host: the default PluginMetadataManager.
package com.atlassian.plugin.metadata;

public class DefaultPluginMetadataManager implements PluginMetadataManager {
}
