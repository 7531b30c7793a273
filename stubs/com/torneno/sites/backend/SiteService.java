// Stand-in for the host platform, not the host: the site service, over the sites of the site
// registry.
package com.torneno.sites.backend;

import com.torneno.sites.Site;
import com.torneno.suite.SiteRegistry;

import java.util.List;

public class SiteService {
    /** Every site, in the order they were added. */
    public List<Site> getAll() {
        return SiteRegistry.get().all(Site.class);
    }
}
