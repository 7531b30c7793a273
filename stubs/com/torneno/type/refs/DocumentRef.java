// Stand-in for the host platform, not the host: a reference to a document by id.
package com.torneno.type.refs;

public interface DocumentRef {
    Long getId();
}
