// Stand-in for the host platform, not the host: selected objects with the properties asked for.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.IdentifiedObject;

import java.util.ArrayList;
import java.util.List;

public class AppianObjectSelectionResult {
    private final List<IdentifiedObject> objects;
    private final List<ObjectPropertyName> properties;

    public AppianObjectSelectionResult(List<? extends IdentifiedObject> objects, List<ObjectPropertyName> properties) {
        this.objects = new ArrayList<>(objects);
        this.properties = new ArrayList<>(properties);
    }

    public AppianObjectListFacade getListFacade() {
        return new AppianObjectListFacade(objects, properties);
    }
}
