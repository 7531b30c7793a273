// Stand-in for the host platform, not the host: the objects an object-service selector selected.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.IdentifiedObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppianObjectSelection {
    private final List<IdentifiedObject> objects;

    public AppianObjectSelection(List<? extends IdentifiedObject> objects) {
        this.objects = new ArrayList<>(objects);
    }

    /** Every selected object, with the properties named. */
    public AppianObjectSelectionResult getAll(ObjectPropertyName... properties) {
        return new AppianObjectSelectionResult(objects, Arrays.asList(properties));
    }
}
