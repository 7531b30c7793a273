/*
 * Produces the "process-model-sizing" output, with one row for each row of each process model's
 * memory sizing report. The iterator walks every process model id and asks the process execution
 * service for that model's sizing report. transposeData then turns the report's columns into row
 * maps keyed by column header. One writer prints each row map through column functions that look
 * values up by the names in fields, so those names must match the report headers. The iterator
 * keeps its cursor state (model index, row index, current rows) inside the anonymous class, and
 * each getNewIterator call makes a fresh one.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.SizingColumn;
import com.torneno.suiteapi.process.SizingReport;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class ProcessModelSizingCollector extends AbstractAppianObjectCollector<Map<String, Object>> {
    private static final Logger LOG = Logger.getLogger(ProcessModelSizingCollector.class);
    private static final String FILE_NAME = "process-model-sizing";
    /**
     * Output column names, in output order. All but the third are also the keys read from a row
     * map, so a header missing from the report prints as "null" through String.valueOf.
     */
    private static final String[] fields = {
            "EXEC ID",
            "Process Model Name",
            "Process Model",
            "Process Model ID",
            "Number of Versions",
            "Process Model Size (All Versions)",
            "Active Processes",
            "Completed Processes",
            "Canceled Processes",
            "Paused/Problematic/etc Processes",
            "Node Count",
            "Node Metadata Size",
            "Form Elements Count",
            "Form Elements Size",
            "Activity Class Parameter Count",
            "Activity Class Parameter Size",
            "Node Attachments Count",
            "Node Attachments Size",
            "Node Notes Count",
            "Node Notes Size",
            "Process Metadata Size",
            "Process Variables Count",
            "Process Variables Size",
            "Process Attachments Count",
            "Process Attachments Size",
            "Process Notes Count",
            "Process Notes Size",
            "Process History Size",
            "Total Process Size"
    };

    private final ExtendedProcessDesignService processDesignService;
    private final LegacyServiceProvider legacyServiceProvider;
    private List<CollectedObjectWriter<Map<String, Object>>> writers;

    public ProcessModelSizingCollector(ExtendedProcessDesignService processDesignService, LegacyServiceProvider legacyServiceProvider, HealthCheckService healthCheckService, HealthCheckCache cache) {
        super(healthCheckService, cache);
        this.processDesignService = processDesignService;
        this.legacyServiceProvider = legacyServiceProvider;
        constructWriters();
    }

    @Override
    protected List<CollectedObjectWriter<Map<String, Object>>> getWriters() {
        return writers;
    }

    private void constructWriters() {
        ImmutableMap.Builder<String, Function<Map<String, Object>, String>> pmSizingMapBuilder = ImmutableMap.builder();

        // Add fields for process sizing report
        IntStream.range(0,2).forEach(n-> pmSizingMapBuilder.put(fields[n],hm -> String.valueOf(hm.get(fields[n]))));
        // The third column, "Process Model", is always written empty. Columns 0 and 1 before it,
        // and column 3 onward after it, copy the row value of the same name. Splitting the ranges
        // this way keeps the builder's insertion order equal to the order of fields.
        pmSizingMapBuilder.put(fields[2],hm -> "");
        IntStream.range(3,fields.length).forEach(n-> pmSizingMapBuilder.put(fields[n],hm -> String.valueOf(hm.get(fields[n]))));

        CollectedObjectWriter<Map<String, Object>> pmSizingWriter = new CollectedObjectWriterSingle<>(
                FILE_NAME,
                pmSizingMapBuilder.build());

        // An immutable one-element list, so callers of getWriters cannot add or remove writers.
        writers = ImmutableList.of(pmSizingWriter);
    }

    @Override
    protected Iterator<Map<String, Object>> getNewIterator() {
        return new Iterator<Map<String, Object>>() {
            // Ids are fetched once, when the iterator is created; if the array is null, hasNext is
            // false from the start.
            final Long[] processModelIds = processDesignService.getAllProcessModelIds();
            // Index of the model whose rows are in processModelRows; it starts at 0 and only ever
            // moves forward, in next.
            int processModelIdIndex = 0;
            // Position of the next row to hand out within processModelRows.
            int rowIndex = 0;
            // Null until the first call to next loads the rows for the first id.
            List<Map<String, Object>> processModelRows;

            @Override
            public boolean hasNext() {
                if (processModelIds != null) {
                    // true while the current model has rows left or another id lies past the current index
                    return (processModelIdIndex + 1) < processModelIds.length || processModelIds.length > 0
                            && (processModelRows == null || rowIndex < processModelRows.size());
                }
                return false;
            }

            @Override
            public Map<String, Object> next() {
                if (!hasNext())
                    throw new NoSuchElementException();

                // Loading lazily means that creating the iterator fetches only ids, not sizing
                // reports.
                if (processModelRows == null) {
                    processModelRows = getProcessModelRows(processModelIds[0]);
                }

                // Get the next process model rows when we have used up all current rows
                if (rowIndex >= processModelRows.size()) {
                    // Example: with ids [7, 8, 9] where 8 has no rows, after the last row of 7 the
                    // loop loads 8, finds it empty, then loads 9 and returns 9's first row. If the
                    // first model has no rows, rowIndex 0 is already not below size 0, so next
                    // moves straight on to the second id.
                    rowIndex = 0;
                    do {
                        // We reached the end of the processModelIds array
                        if ((processModelIdIndex + 1) >= processModelIds.length)
                            return null;
                        // The pre-increment moves the index before reading, so the current model
                        // is never loaded twice.
                        processModelRows = getProcessModelRows(processModelIds[++processModelIdIndex]);
                    } while (processModelRows.size() == 0); // dont return Process Models with no rows (execIds)
                }

                // The post-increment returns the row at the current position and advances past it
                // for the next call.
                return processModelRows.get(rowIndex++);
            }
        };
    }

    /**
     * Returns no rows when the privilege check fails, since the report stays null and transposeData
     * gives an empty list for it.
     */
    List<Map<String, Object>> getProcessModelRows(Long processModelId) {
        SizingReport sizingReport = null;
        try {
            // The report is requested for a one-element id array, so each call covers a single
            // model.
            sizingReport = legacyServiceProvider.getProcessExecutionService()
                                                .getMemoryUsageForProcessModels(new Long[] { processModelId });
        } catch (PrivilegeException e) {
            LOG.error("Error getting sizing report due to privileges", e);
        }
        return transposeData(sizingReport);
    }

    // Method to transpose the data we get from the SizingReport
    private List<Map<String, Object>> transposeData(SizingReport sizingReport) {
        List<Map<String, Object>> data = new ArrayList<>();
        if (sizingReport != null) {
            // The report is column-major, and this turns it into rows: row i collects value i of
            // every column, keyed by that column's header. Example: columns EXEC ID [a, b] and
            // Node Count [3, 5] give rows {EXEC ID=a, Node Count=3} and {EXEC ID=b, Node Count=5}.
            SizingColumn[] columns = sizingReport.getColumn();
            for (SizingColumn eachColumn : columns) {
                String columnHeader = eachColumn.getHeader();
                String[] columnValues = eachColumn.getValues();
                for (int i = 0; i < columnValues.length; i++) {
                    // Each raw string is stored as whatever DataCollectionUtils.getFormattedValue
                    // returns for it.
                    Object formattedColumnVal = DataCollectionUtils.getFormattedValue(columnValues[i]);
                    // A row for index i already exists once an earlier column had at least i+1
                    // values. A column longer than every column before it creates new rows that
                    // hold only its own key. Because i counts up from 0, data.size() equals i
                    // whenever this test fails, so the add below appends.
                    if (data.size() >= i + 1) {
                        Map<String, Object> currRow = data.get(i);
                        currRow.put(columnHeader, formattedColumnVal);
                    } else {
                        Map<String, Object> currRow = new HashMap<>();
                        currRow.put(columnHeader, formattedColumnVal);
                        data.add(i, currRow);
                    }
                }
            }
        }
        return data;
    }

}
