package com.torneno.healthcheck.collectors;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.log4j.Logger;

/**
 * Base for collectors that write one CSV file. Subclasses pass a name that already carries the
 * "hc-" prefix; ".csv" is added here. The file is rewritten on every run.
 */
public abstract class AbstractCsvOutputCollector implements Collector {

    private static final Logger LOG = Logger.getLogger(AbstractCsvOutputCollector.class);
    static final String CSV_EXTENSION = ".csv";

    private CSVPrinter printer;
    private Path outputFile;

    /**
     * Opens outputPath/fileName.csv and writes the header row. A printer left open by an earlier
     * run of the same bean is closed first.
     */
    protected void setup(String outputPath, String fileName, String[] fields) throws IOException {
        closePrinter();
        // For example, outputPath "/out" and fileName "hc-sites" give /out/hc-sites.csv.
        outputFile = Paths.get(outputPath, fileName + CSV_EXTENSION);
        printer = openCsv(outputFile, fields);
    }

    /**
     * Writes one row; the values should follow the order of the fields given to setup.
     */
    protected void printRecord(List<String> row) throws IOException {
        if (printer == null) {
            throw new IOException("Output file is not open, setup must run before printRecord");
        }
        printer.printRecord(row);
    }

    @Override
    public void teardown() throws IOException {
        closePrinter();
    }

    private void closePrinter() throws IOException {
        if (printer != null) {
            try {
                // close(true) flushes the buffered rows before the file is closed.
                printer.close(true);
                LOG.debug("Output has been written to " + outputFile);
            } finally {
                // This is cleared even when close throws, so a later setup or teardown does not
                // close it again.
                printer = null;
            }
        }
    }

    /**
     * The format of the reporters' files: a header row, backslash escapes and no quoting.
     */
    static CSVPrinter openCsv(Path file, String[] header) throws IOException {
        Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // newBufferedWriter truncates an existing file, which is why each run rewrites it.
        BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
        try {
            // With QuoteMode.NONE a delimiter inside a value is written with the backslash escape
            // instead of quotes. The header row is printed as the printer is built.
            return new CSVPrinter(writer, CSVFormat.DEFAULT.withHeader(header).withEscape('\\').withQuoteMode(QuoteMode.NONE));
        } catch (IOException | RuntimeException e) {
            // If the printer could not be built, nothing else holds the file handle, so it is
            // closed here.
            writer.close();
            throw e;
        }
    }
}
