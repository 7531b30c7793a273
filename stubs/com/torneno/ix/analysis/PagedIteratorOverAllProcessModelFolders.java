// Stand-in for the host platform, not the host: walks every process model folder in the site
// registry, a page at a time.
package com.torneno.ix.analysis;

import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.suiteapi.process.ProcessModelFolder;

public class PagedIteratorOverAllProcessModelFolders extends PagedIterator<ProcessModelFolder> {
    /** The design service is not kept: the registry is read directly. */
    public PagedIteratorOverAllProcessModelFolders(ExtendedProcessDesignService processDesignService, int pageSize) {
        super(ProcessModelFolder.class, pageSize);
    }
}
