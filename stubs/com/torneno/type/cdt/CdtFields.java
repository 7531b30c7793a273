// Stand-in for the host platform, not the host: the field values of a system CDT, turned into a
// typed value (a map of field name to typed field value, in the data type's field order).
package com.torneno.type.cdt;

import com.torneno.core.Constants;
import com.torneno.security.user.User;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.refs.DocumentRef;

import java.util.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class CdtFields {
    private final Map<String, Object> values = new HashMap<>();

    static NamedTypedValue field(String name, Long type) {
        return new NamedTypedValue(name, type);
    }

    static Datatype datatype(Long id, String name, String namespace, String description, NamedTypedValue... fields) {
        Datatype datatype = new Datatype(id, name, namespace, fields);
        datatype.setDescription(description);
        datatype.setCreator("system");
        datatype.setCreationTime(new Timestamp(0));
        return datatype;
    }

    void set(String name, Object value) {
        values.put(name, value);
    }

    /** The typed value of the CDT whose data type the type service finds under the definition's name. */
    TypedValue toTypedValue(TypeService typeService, Datatype definition) {
        Datatype datatype = typeService.getTypeByQualifiedName(definition.getQualifiedName());
        Map<String, TypedValue> fields = new LinkedHashMap<>();
        for (NamedTypedValue field : datatype.getInstanceProperties()) {
            Long type = field.getInstanceType();
            fields.put(field.getName(), new TypedValue(type, convert(type, values.get(field.getName()))));
        }
        return new TypedValue(datatype.getId(), fields);
    }

    private static Object convert(Long type, Object value) {
        if (value instanceof User) {
            return ((User) value).getUsername();
        }
        if (value instanceof DocumentRef) {
            value = ((DocumentRef) value).getId();
        }
        if (value instanceof Long && (AppianTypeLong.INTEGER.equals(type) || AppianTypeLong.DOCUMENT.equals(type))) {
            return ((Long) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE;
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }
}
