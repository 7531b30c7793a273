// Stand-in for the host platform, not the host: tells facts about plugins beyond their descriptors.
// The module only creates one and calls nothing on it.
package com.atlassian.plugin.metadata;

public interface PluginMetadataManager {
}
