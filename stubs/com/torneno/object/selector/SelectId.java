// Stand-in for the host platform, not the host: selects one design object by its core type and uuid.
package com.torneno.object.selector;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.ix.TypeIxTypeResolver;

public class SelectId implements Select {
    private final Long typeId;
    private final String uuid;

    private SelectId(Long typeId, String uuid) {
        this.typeId = typeId;
        this.uuid = uuid;
    }

    /** Selects the object of the core type's ix type whose uuid is the one given. */
    public static SelectId buildUuidReference(Long typeId, String uuid) {
        return new SelectId(typeId, uuid);
    }

    @Override
    public boolean matches(IdentifiedObject object) {
        Type<?, ?, ?> ixType = TypeIxTypeResolver.getIxType(typeId);
        return uuid != null && ixType.equals(object.getIxType()) && uuid.equals(object.getUuid());
    }

    @Override
    public String toString() {
        return "SelectId[" + typeId + ", " + uuid + "]";
    }
}
