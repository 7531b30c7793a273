// Stand-in for the host platform, not the host: the binder, which resolves a design object's local
// id to its global id (uuid) through the site registry.
package com.torneno.ix.binding;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.ix.TypeIxTypeResolver;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class BinderFacade {
    /** Local id to uuid for each id that an object of the ix type has; ids that none has are left out. */
    public Map<Long, String> getBindingsForIds(Type<?, ?, ?> ixType, Collection<Long> ids) {
        Map<Long, String> bindings = new HashMap<>();
        for (Long id : ids) {
            find(ixType, id).ifPresent(o -> bindings.put(id, o.getUuid()));
        }
        return bindings;
    }

    /** The uuid of the object that the typed value (core type id, local id) names. */
    public String getUuidFromId(TypedValue reference) throws UnresolvedException {
        Long coreTypeId = reference == null ? null : reference.getInstanceType();
        Object value = reference == null ? null : reference.getValue();
        if (coreTypeId == null || !(value instanceof Number)) {
            throw new UnresolvedException("Cannot resolve reference " + reference);
        }
        Type<?, ?, ?> ixType;
        try {
            ixType = TypeIxTypeResolver.getIxType(coreTypeId);
        } catch (IllegalArgumentException e) {
            throw new UnresolvedException("Cannot resolve reference of type " + coreTypeId + ": " + e.getMessage());
        }
        Long id = ((Number) value).longValue();
        return find(ixType, id).map(IdentifiedObject::getUuid)
                .orElseThrow(() -> new UnresolvedException("No " + ixType.getKey() + " with id " + id));
    }

    private static Optional<IdentifiedObject> find(Type<?, ?, ?> ixType, Long id) {
        if (id == null) {
            return Optional.empty();
        }
        return SiteRegistry.get().find(IdentifiedObject.class,
                o -> ixType.equals(o.getIxType()) && Objects.equals(id, o.getId()));
    }
}
