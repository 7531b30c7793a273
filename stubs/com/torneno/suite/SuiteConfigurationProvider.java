// Stand-in for the host platform, not the host: hands out the suite configuration.
package com.torneno.suite;

import com.torneno.suite.cfg.ConfigurationFactory;

public class SuiteConfigurationProvider {
    public SuiteConfigurationProvider() {
    }

    public SuiteConfiguration get() {
        return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    }
}
