// Stand-in for the host platform, not the host: a failed plugin operation.
package com.atlassian.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
