// Stand-in for the host platform, not the host: a log4j 1.2 layout for CSV logs that knows the
// columns and writes them as the header line of a new log file. Its event lines are the message
// alone; CsvLayout formats a row.
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class CsvHeaderLayout extends Layout {
    /** How the first column, the event's time, is written. */
    public enum TimestampFormat {
        /** Milliseconds since the epoch. */
        NUMERIC_TIMESTAMP
    }

    private final List<String> columnNames;
    private final TimestampFormat timestampFormat;

    public CsvHeaderLayout(List<String> columnNames, TimestampFormat timestampFormat) {
        this.columnNames = Collections.unmodifiableList(new ArrayList<>(columnNames));
        this.timestampFormat = timestampFormat;
    }

    @Override
    public String getHeader() {
        return formatRecord(new ArrayList<>(columnNames));
    }

    @Override
    public String format(LoggingEvent event) {
        return event.getRenderedMessage() + LINE_SEP;
    }

    @Override
    public boolean ignoresThrowable() {
        return true;
    }

    @Override
    public void activateOptions() {
    }

    protected String formatTimestamp(long timeStamp) {
        switch (timestampFormat) {
            case NUMERIC_TIMESTAMP:
            default:
                return Long.toString(timeStamp);
        }
    }

    /** One CSV line (with the line separator) of these values; null is written as an empty field. */
    protected static String formatRecord(List<?> values) {
        return CSVFormat.DEFAULT.format(values.toArray()) + LINE_SEP;
    }
}
