package com.torneno.healthcheck.collectors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Writes one row per object. Each map entry is a column: the key is its header and the function
 * gives the object's value; the map's iteration order is the column order.
 */
public class CollectedObjectWriterSingle<T> extends CollectedObjectWriter<T> {

    private final Map<String, ? extends Function<? super T, String>> columns;

    /**
     * The map is copied, so later changes to the caller's map do not change the columns.
     */
    public CollectedObjectWriterSingle(String name, Map<String, ? extends Function<? super T, String>> columns) {
        super(name);
        // Copied in order, so a map without a stable order still gives matching header and rows.
        this.columns = new LinkedHashMap<>(columns);
    }

    @Override
    protected String[] getHeader() {
        return columns.keySet().toArray(new String[0]);
    }

    @Override
    public long writeObject(T object) throws IOException {
        List<String> row = new ArrayList<>(columns.size());
        for (Function<? super T, String> column : columns.values()) {
            row.add(column.apply(object));
        }
        printRecord(row);
        // Always exactly one row per object.
        return 1;
    }
}
