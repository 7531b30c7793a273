// Stand-in for the host platform, not the host: iterates over identifiers and loads each item
// only when it is reached. An item that fails to load (or loads as null) is logged and skipped.
package com.torneno.common.paging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public abstract class LoadingIterator<T, I> implements Iterator<T> {
    private static final Logger LOG = Logger.getLogger(LoadingIterator.class);

    private final Iterator<I> identifiers;
    private T next;
    private boolean nextLoaded;

    protected LoadingIterator(Collection<I> identifiers) {
        List<I> copy = identifiers == null ? new ArrayList<>() : new ArrayList<>(identifiers);
        this.identifiers = copy.iterator();
    }

    /** Loads the item with this identifier. */
    protected abstract T load(I identifier) throws Exception;

    /** What the items are, for log messages. */
    protected String getItemName() {
        return "item";
    }

    @Override
    public boolean hasNext() {
        while (!nextLoaded && identifiers.hasNext()) {
            I identifier = identifiers.next();
            try {
                T item = load(identifier);
                if (item != null) {
                    next = item;
                    nextLoaded = true;
                } else {
                    LOG.warn("No " + getItemName() + " with id " + identifier + "; skipped");
                }
            } catch (Exception e) {
                LOG.warn("Could not load " + getItemName() + " with id " + identifier + "; skipped", e);
            }
        }
        return nextLoaded;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T item = next;
        next = null;
        nextLoaded = false;
        return item;
    }
}
