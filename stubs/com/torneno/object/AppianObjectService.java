// Stand-in for the host platform, not the host: the object service, which selects design objects
// from the site registry.
package com.torneno.object;

import com.torneno.ix.IdentifiedObject;
import com.torneno.object.selector.Select;
import com.torneno.suite.SiteRegistry;

public class AppianObjectService {
    /** The registry objects the selector selects, read now. */
    public AppianObjectSelection select(Select selector) {
        return new AppianObjectSelection(SiteRegistry.get().all(IdentifiedObject.class, selector::matches));
    }
}
