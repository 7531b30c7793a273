// Stand-in for the host platform, not the host: selects what any of its selectors selects.
package com.torneno.object.selector;

import com.torneno.ix.IdentifiedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectUnion implements Select {
    private final List<Select> selectors;

    public SelectUnion(Collection<? extends Select> selectors) {
        this.selectors = new ArrayList<>(selectors);
    }

    @Override
    public boolean matches(IdentifiedObject object) {
        for (Select selector : selectors) {
            if (selector.matches(object)) {
                return true;
            }
        }
        return false;
    }
}
