// Stand-in for the host platform, not the host: the public API's access to the suite configuration.
package com.torneno.suiteapi.cfg;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

public final class ConfigurationLoader {
    private ConfigurationLoader() {
    }

    public static SuiteConfiguration getConfiguration() {
        return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    }
}
