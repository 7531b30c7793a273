// Stand-in for the host platform, not the host: a reference to a document by id.
package com.torneno.type.refs;

import java.io.Serializable;
import java.util.Objects;

public class DocumentRefImpl implements DocumentRef, Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;

    public DocumentRefImpl(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentRef && Objects.equals(id, ((DocumentRef) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "document:" + id;
    }
}
