// Stand-in for the host platform, not the host: one entity of a data store: a name and the
// datatype it stores.
package com.torneno.type.external.config;

import com.torneno.suiteapi.process.TypeRef;

public class PersistedEntity {
    private String uuid;
    private String name;
    private TypeRef typeRef;

    public PersistedEntity(String uuid, String name, Long datatypeId) {
        this.uuid = uuid;
        this.name = name;
        this.typeRef = new TypeRef(datatypeId);
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /** The datatype of the entity, by id. */
    public TypeRef getTypeRef() {
        return typeRef;
    }
}
