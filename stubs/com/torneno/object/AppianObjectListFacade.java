// Stand-in for the host platform, not the host: the list view of an object selection, each object's
// asked-for properties as a dictionary keyed by the property's parameter name.
package com.torneno.object;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.IdentifiedObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppianObjectListFacade {
    private final List<IdentifiedObject> objects;
    private final List<ObjectPropertyName> properties;

    public AppianObjectListFacade(List<? extends IdentifiedObject> objects, List<ObjectPropertyName> properties) {
        this.objects = new ArrayList<>(objects);
        this.properties = new ArrayList<>(properties);
    }

    /**
     * Uuid to the object's properties. ID and TYPE_ID (the object's own core type id) and
     * CONTENT_TYPE_ID are integers, UUID, NAME and EXTENSION text; CONTENT_TYPE_ID is left out when
     * the object has none, EXTENSION is there with a null value.
     */
    public Map<String, Dictionary> getUuidToPropertiesMap() {
        Map<String, Dictionary> map = new LinkedHashMap<>();
        for (IdentifiedObject object : objects) {
            map.put(object.getUuid(), toDictionary(object));
        }
        return map;
    }

    private Dictionary toDictionary(IdentifiedObject object) {
        DictionaryBuilder builder = DictionaryBuilder.builder();
        for (ObjectPropertyName property : properties) {
            Value<?> value = valueOf(object, property);
            if (value != null) {
                builder.put(property.getParameterName(), value);
            }
        }
        return builder.build();
    }

    private static Value<?> valueOf(IdentifiedObject object, ObjectPropertyName property) {
        if (property == ObjectPropertyName.ID) {
            return integer(object.getId());
        } else if (property == ObjectPropertyName.UUID) {
            return Type.STRING.valueOf(object.getUuid());
        } else if (property == ObjectPropertyName.TYPE_ID) {
            return integer(object.getIxCoreTypeId());
        } else if (property == ObjectPropertyName.NAME) {
            return Type.STRING.valueOf(object.getIxName());
        } else if (property == ObjectPropertyName.EXTENSION) {
            return Type.STRING.valueOf(object.getIxExtension());
        } else if (property == ObjectPropertyName.CONTENT_TYPE_ID) {
            Integer contentTypeId = object.getIxContentTypeId();
            return contentTypeId == null ? null : Type.INTEGER.valueOf(contentTypeId);
        }
        return null;
    }

    private static Value<?> integer(Long value) {
        return value == null ? null : Type.INTEGER.valueOf(value.intValue());
    }
}
