// Stand-in for the host platform, not the host: walks every registry object of one class, one page
// at a time (each page is read from the registry when the walk reaches it).
package com.torneno.ix.analysis;

import com.torneno.suite.SiteRegistry;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

abstract class PagedIterator<T> implements Iterator<T> {
    private final Class<T> type;
    private final int pageSize;
    private int nextPageStart;
    private List<T> page = Collections.emptyList();
    private int indexInPage;
    private boolean lastPage;

    PagedIterator(Class<T> type, int pageSize) {
        if (pageSize <= 0) {
            throw new IllegalArgumentException("page size must be positive: " + pageSize);
        }
        this.type = type;
        this.pageSize = pageSize;
    }

    @Override
    public boolean hasNext() {
        while (indexInPage >= page.size()) {
            if (lastPage) {
                return false;
            }
            List<T> all = SiteRegistry.get().all(type);
            int from = Math.min(nextPageStart, all.size());
            int to = Math.min(from + pageSize, all.size());
            page = all.subList(from, to);
            indexInPage = 0;
            nextPageStart = to;
            lastPage = to >= all.size();
        }
        return true;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return page.get(indexInPage++);
    }
}
