// Stand-in for the host platform, not the host: walks every datatype in the site registry, a page
// at a time.
package com.torneno.ix.analysis;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;

public class PagedIteratorOverAllDatatypes extends PagedIterator<Datatype> {
    /** The type service is not kept: the registry is read directly. */
    public PagedIteratorOverAllDatatypes(ExtendedTypeService typeService, int pageSize) {
        super(Datatype.class, pageSize);
    }
}
