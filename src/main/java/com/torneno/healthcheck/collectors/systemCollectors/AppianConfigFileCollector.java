/*
 * Copies a fixed set of platform configuration files into the output directory under hc- prefixed
 * names. setup resolves three base locations from the suite configuration: the WEB-INF path, the
 * engine server directory and the conf folder under the home directory. collectFileSpecs then
 * registers each file to copy with the parent class, grouped by the base it comes from.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.collectors.AbstractFileCopyCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.IOException;

public class AppianConfigFileCollector extends AbstractFileCopyCollector {

    /**
     * Read once when the class loads and shared by all instances.
     */
    private static final SuiteConfiguration suiteConfiguration = com.torneno.suite.cfg.ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    private static final String CONF_DIR = "conf";

    private String webInfPath;
    private String serverDirPath;
    private String confDirPath;

    public AppianConfigFileCollector(final HealthCheckService healthCheckService) {
        super(healthCheckService);
    }

    @Override
    public void setup(final String outputPath) throws IOException {
        super.setup(outputPath);

        webInfPath = suiteConfiguration.getWebInfPath().toString();
        serverDirPath = suiteConfiguration.getEngineServer();
        confDirPath = suiteConfiguration.getAeHome().toPath().resolve(CONF_DIR).toString();
    }

    @Override
    public void collectFileSpecs() {
        // Each group is registered only when its base path was set, so setup must run before this
        // method.
        if (webInfPath != null) {
            addFile(webInfPath, "resources/appian_log4j.properties", "hc-appian_log4j.properties");
        }

        if (confDirPath != null) {
            addFile(confDirPath, "build.info", "hc-build.info");
            // The topology file is found through a wildcard pattern with a default name, but the
            // copy is always written under one fixed output name.
            addFile(DataCollectionUtils.getConfigFilePath(confDirPath, "appian-topology?*.xml", "appian-topology.xml"), "hc-appian-topology.xml");
        }

        if (serverDirPath != null) {
            // Both engine files sit in the _conf subfolder of the server directory and use the
            // same pattern-plus-default lookup.
            addFile(DataCollectionUtils.getConfigFilePath(serverDirPath, "_conf/archived-process-config?*.xml", "_conf/archived-process-config.xml"), "hc-archived-process-config.xml");
            addFile(DataCollectionUtils.getConfigFilePath(serverDirPath, "_conf/partitions?*.xml", "_conf/partitions.xml"), "hc-partitions.xml");
        }
    }
}
