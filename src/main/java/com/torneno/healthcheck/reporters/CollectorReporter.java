/*
 * Writes collector-run rows to hc-collectors.csv under the given directory using the shared
 * reporter logic.
 */
package com.torneno.healthcheck.reporters;

public class CollectorReporter extends AbstractReporter {
    public CollectorReporter(String outputDirPath) {
        super(outputDirPath);
    }

    @Override
    public String getOutputFilename() {
        return "hc-collectors.csv";
    }
}
