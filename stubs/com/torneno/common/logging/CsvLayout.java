// Stand-in for the host platform, not the host: a log4j 1.2 layout that writes each event as one
// CSV row: the event's timestamp, then the message's values (a List or array message gives one
// column per element, anything else one column).
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {

    public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
        super(columnNames, timestampFormat);
    }

    @Override
    public String format(LoggingEvent event) {
        List<Object> row = new ArrayList<>();
        row.add(formatTimestamp(event.getTimeStamp()));
        Object message = event.getMessage();
        if (message instanceof Collection) {
            row.addAll((Collection<?>) message);
        } else if (message instanceof Object[]) {
            row.addAll(Arrays.asList((Object[]) message));
        } else {
            row.add(message);
        }
        return formatRecord(row);
    }
}
