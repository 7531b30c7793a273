// Stand-in for the host platform, not the host: a constant, the rule kind that holds a value.
package com.torneno.suiteapi.rules;

public class Constant extends Rule {
    public Constant(Long parent, String name) {
        super(parent, name);
    }

    /** A constant's own core type id. */
    @Override
    public Long getIxCoreTypeId() {
        return 40L;
    }
}
