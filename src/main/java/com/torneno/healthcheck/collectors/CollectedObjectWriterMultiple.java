package com.torneno.healthcheck.collectors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Writes one row per child of each object, for example one row per node of a process model. The
 * columns come from getMap, whose values get both the parent and the child.
 */
public abstract class CollectedObjectWriterMultiple<P, C> extends CollectedObjectWriter<P> {

    /**
     * This maps a parent to its children and may return null.
     */
    private final Function<P, ? extends Collection<? extends C>> children;

    public CollectedObjectWriterMultiple(String name, Function<P, ? extends Collection<? extends C>> children) {
        super(name);
        this.children = children;
    }

    /**
     * Column headers mapped to their values; the map's iteration order is the column order. Called
     * when the file is opened and for every row, so implementations should build it once.
     */
    protected abstract Map<String, BiFunction<P, C, String>> getMap();

    @Override
    protected String[] getHeader() {
        return getMap().keySet().toArray(new String[0]);
    }

    /**
     * An object whose child collection is null or empty writes no rows.
     */
    @Override
    public long writeObject(P object) throws IOException {
        Collection<? extends C> items = children.apply(object);
        if (items == null) {
            return 0;
        }
        // The map is fetched once per object, not once per child.
        Map<String, BiFunction<P, C, String>> map = getMap();
        long rows = 0;
        for (C item : items) {
            List<String> row = new ArrayList<>(map.size());
            for (BiFunction<P, C, String> column : map.values()) {
                // Every column gets both the parent and the current child, so parent values repeat
                // on each child row.
                row.add(column.apply(object, item));
            }
            printRecord(row);
            rows++;
        }
        return rows;
    }
}
