// Stand-in for the host platform, not the host: the plugin configuration; the plugin folder is
// the setting standin.plugins.dir, by default <AE home>/plugins.
package com.torneno.plugins;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;

public class PluginConfigurationImpl {
    public static final String PLUGINS_DIR_SETTING = "standin.plugins.dir";

    public File getPluginDirectory() {
        String dir = ConfigurationFactory.getSetting(PLUGINS_DIR_SETTING, "");
        return dir.isEmpty() ? new File(AeHome.getAeHome(), "plugins") : new File(dir).getAbsoluteFile();
    }
}
