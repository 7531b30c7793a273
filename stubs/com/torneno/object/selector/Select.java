// Stand-in for the host platform, not the host: a selector of design objects for the object service.
package com.torneno.object.selector;

import com.torneno.ix.IdentifiedObject;

public interface Select {
    /** Whether the selector selects this registry object. */
    boolean matches(IdentifiedObject object);
}
