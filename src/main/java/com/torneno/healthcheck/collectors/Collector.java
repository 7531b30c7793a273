package com.torneno.healthcheck.collectors;

import java.io.IOException;

/**
 * One unit of data collection. The controller calls setup, then collect, then teardown, in that
 * order, once per run; teardown runs even when setup or collect threw.
 */
public interface Collector {

    /**
     * Identifies the collector in the stored run progress and in metric names. The simple class
     * name, so every collector gets its own key without overriding this.
     */
    default String getKey() {
        // Two collectors with the same simple name in different packages would share a key.
        return getClass().getSimpleName();
    }

    /**
     * Prepares the output, for example opening the files the collector writes in outputPath.
     */
    void setup(String outputPath) throws IOException;

    /**
     * Gathers and writes the data. Returns CANCELLED when a cancel request stopped it early.
     */
    CollectorStatus collect() throws Exception;

    /**
     * Releases whatever setup opened; must be safe to call when setup did not finish.
     */
    void teardown() throws Exception;
}
