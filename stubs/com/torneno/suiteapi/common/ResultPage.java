// Stand-in for the host platform, not the host: one page of the results of a query, with the
// number of items available over all pages.
package com.torneno.suiteapi.common;

import java.lang.reflect.Array;

public class ResultPage extends Result {
    private long availableItems;

    public ResultPage() {
        super();
    }

    public ResultPage(Object[] results, long availableItems) {
        super(results);
        this.availableItems = availableItems;
    }

    /**
     * The page of all (already sorted) starting at startIndex with batchSize items, -1 for all;
     * the page keeps the component type of the given array, so callers may cast it.
     */
    public static ResultPage page(Object[] all, int startIndex, int batchSize) {
        int from = Math.max(0, Math.min(startIndex, all.length));
        int to = batchSize < 0 ? all.length : (int) Math.min((long) from + batchSize, all.length);
        Object[] page = (Object[]) Array.newInstance(all.getClass().getComponentType(), to - from);
        System.arraycopy(all, from, page, 0, to - from);
        return new ResultPage(page, all.length);
    }

    public long getAvailableItems() {
        return availableItems;
    }

    public void setAvailableItems(long availableItems) {
        this.availableItems = availableItems;
    }
}
