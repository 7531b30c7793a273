/*
 * Writes two environment flags, whether logs are shared and whether the install is distributed, as
 * key-value pairs into the hc-appian-info properties output.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.collectors.AbstractPropertiesCollector;
import com.torneno.healthcheck.utils.EnvironmentUtils;

import java.io.IOException;

public class AppianInfoCollector extends AbstractPropertiesCollector {

    private static final String FILE_NAME = "hc-appian-info";
    private static final String PROP_IS_DISTRIBUTED = "is_distributed";
    private static final String PROP_HAS_SHARED_LOGS = "has_shared_logs";

    @Override
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, FILE_NAME);
    }

    @Override
    public void collectProperties() {
        // Both values are read from EnvironmentUtils each time properties are collected.
        super.addKeyValue(PROP_HAS_SHARED_LOGS, EnvironmentUtils.hasSharedLogs());
        super.addKeyValue(PROP_IS_DISTRIBUTED, EnvironmentUtils.isDistributed());
    }
}
