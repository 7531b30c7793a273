// Stand-in for the host platform, not the host: a reference to a datatype by its id, as carried by
// process variables and activity class parameters.
package com.torneno.suiteapi.process;

public class TypeRef {
    private Long id;

    public TypeRef(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
