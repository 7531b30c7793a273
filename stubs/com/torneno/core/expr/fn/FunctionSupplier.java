// Stand-in for the host platform, not the host: hands the host a module's functions by id.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionSupplier {
    private final Map<Id, Function> functions;

    public FunctionSupplier(Map<Id, Function> functions) {
        this.functions = Collections.unmodifiableMap(new LinkedHashMap<>(functions));
    }

    /** The function with this id, or null. */
    public Function getFunction(Id id) {
        return functions.get(id);
    }
}
