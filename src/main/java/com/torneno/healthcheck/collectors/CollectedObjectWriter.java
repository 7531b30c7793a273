package com.torneno.healthcheck.collectors;

import com.torneno.healthcheck.HealthCheckConstants;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.csv.CSVPrinter;

/**
 * Writes collected objects of one kind to its own CSV file, named "hc-" + name + ".csv" in the
 * output folder. open and close are called by the collector around each run.
 */
public abstract class CollectedObjectWriter<T> {

    private final String name;
    private CSVPrinter printer;

    protected CollectedObjectWriter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Column names, in the order the rows give their values.
     */
    protected abstract String[] getHeader();

    /**
     * Writes the rows for one object and returns how many rows that was.
     */
    public abstract long writeObject(T object) throws IOException;

    /**
     * Creates (or rewrites) the file in outputPath and writes the header row.
     */
    public void open(String outputPath) throws IOException {
        // A file left open by an earlier run is closed first, so reopening does not leak the old
        // handle.
        close();
        // With name "nodes" this is outputPath/hc-nodes.csv.
        Path file = Paths.get(outputPath, HealthCheckConstants.DATA_COLLECTION_PREFIX + name + AbstractCsvOutputCollector.CSV_EXTENSION);
        printer = AbstractCsvOutputCollector.openCsv(file, getHeader());
    }

    public void close() throws IOException {
        if (printer != null) {
            try {
                printer.close(true);
            } finally {
                // This is cleared even when close throws, so a later open or close does not close
                // it again.
                printer = null;
            }
        }
    }

    protected void printRecord(Iterable<String> row) throws IOException {
        // Writing before open or after close fails here, rather than with a NullPointerException.
        if (printer == null) {
            throw new IOException("Writer " + name + " is not open");
        }
        printer.printRecord(row);
    }
}
