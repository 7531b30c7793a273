// Stand-in for the host platform, not the host: the type of an expression value. Built-in value
// types are constants; custom data types (CDTs) are looked up from the type service's datatypes.
package com.torneno.core.expr.portable;

import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.AppianTypeLong;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public final class Type<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Namespace of the stand-in's system types (Document, User, Map, ...). */
    public static final String SYSTEM_NAMESPACE = "urn:com:torneno:types";
    private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    private static final Map<Long, Type<?>> BUILT_IN = new LinkedHashMap<>();

    public static final Type<Object> NULL = builtIn(AppianTypeLong.NULL, SYSTEM_NAMESPACE, "Null");
    public static final Type<Integer> INTEGER = builtIn(AppianTypeLong.INTEGER, XSD, "int");
    public static final Type<Double> DOUBLE = builtIn(AppianTypeLong.DOUBLE, XSD, "double");
    public static final Type<String> STRING = builtIn(AppianTypeLong.STRING, XSD, "string");
    /** Booleans are the integers Constants.BOOLEAN_TRUE (1) and BOOLEAN_FALSE (0). */
    public static final Type<Integer> BOOLEAN = builtIn(AppianTypeLong.BOOLEAN, XSD, "boolean");
    public static final Type<Timestamp> TIMESTAMP = builtIn(AppianTypeLong.TIMESTAMP, XSD, "dateTime");
    /** A user, held by username. */
    public static final Type<String> USERNAME = builtIn(AppianTypeLong.USERNAME, SYSTEM_NAMESPACE, "User");
    /** A document, held by its integer id. */
    public static final Type<Integer> DOCUMENT = builtIn(AppianTypeLong.DOCUMENT, SYSTEM_NAMESPACE, "Document");
    public static final Type<Dictionary> MAP = builtIn(AppianTypeLong.DICTIONARY, SYSTEM_NAMESPACE, "Map");
    /** A list of values of any types. */
    public static final Type<Value[]> LIST_OF_VARIANT = builtIn(AppianTypeLong.LIST_OF_VARIANT, SYSTEM_NAMESPACE, "ListOfVariant");

    static {
        // Object types: values are the objects' integer ids.
        Object[][] objectTypes = {
            {AppianTypeLong.GROUP, "Group"}, {AppianTypeLong.CONTENT_ITEM, "ContentItem"},
            {AppianTypeLong.FOLDER, "Folder"}, {AppianTypeLong.PROCESS_MODEL, "ProcessModel"},
            {AppianTypeLong.PROCESS_MODEL_FOLDER, "ProcessModelFolder"}, {AppianTypeLong.FORUM, "Forum"},
            {AppianTypeLong.PAGE, "Page"}, {AppianTypeLong.PORTLET, "Portlet"},
            {AppianTypeLong.GROUP_TYPE, "GroupType"}, {AppianTypeLong.DATA_STORE, "DataStore"},
            {AppianTypeLong.TEMPO_FEED, "TempoFeed"}, {AppianTypeLong.DATATYPE, "Datatype"},
            {AppianTypeLong.RECORD_TYPE_ID, "RecordType"}, {AppianTypeLong.SITE, "Site"},
            {AppianTypeLong.TEMPO_REPORT, "TempoReport"}, {AppianTypeLong.CONTENT_RULE, "Rule"},
            {AppianTypeLong.RULE_FOLDER, "RuleFolder"}, {AppianTypeLong.APPLICATION, "Application"},
        };
        for (Object[] objectType : objectTypes) {
            builtIn((Long) objectType[0], SYSTEM_NAMESPACE, (String) objectType[1]);
        }
    }

    private final Long typeId;
    private final QName qualifiedName;

    private Type(Long typeId, QName qualifiedName) {
        this.typeId = typeId;
        this.qualifiedName = qualifiedName;
    }

    private static <T> Type<T> builtIn(Long id, String namespace, String name) {
        Type<T> type = new Type<>(id, new QName(namespace, name));
        BUILT_IN.put(id, type);
        return type;
    }

    /** The built-in types (values and object types), in id order of declaration. */
    public static java.util.Collection<Type<?>> getBuiltInTypes() {
        return java.util.Collections.unmodifiableCollection(BUILT_IN.values());
    }

    /** The type with this id: a built-in type, else a datatype of the type service. */
    public static Type<?> getType(Long typeId) {
        Type<?> builtIn = BUILT_IN.get(typeId);
        if (builtIn != null) {
            return builtIn;
        }
        Datatype datatype = typeId == null ? null : TypeService.findDatatype(typeId);
        if (datatype != null) {
            return new Type<Dictionary>(datatype.getId(), datatype.getQualifiedName());
        }
        return new Type<Object>(typeId, new QName(SYSTEM_NAMESPACE, "Type" + typeId));
    }

    /** The type with this qualified name; an unknown name gives a type without id. */
    public static Type<?> getType(QName qualifiedName) {
        for (Type<?> type : BUILT_IN.values()) {
            if (type.qualifiedName.equals(qualifiedName)) {
                return type;
            }
        }
        Datatype datatype = TypeService.findDatatype(qualifiedName);
        if (datatype != null) {
            return new Type<Dictionary>(datatype.getId(), datatype.getQualifiedName());
        }
        return new Type<Dictionary>(null, qualifiedName);
    }

    public static Value<Integer> getBooleanValue(boolean value) {
        return BOOLEAN.valueOf(value ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
    }

    public Value<T> valueOf(T value) {
        return new Value<>(this, value);
    }

    public Value<T> nullValue() {
        return new Value<>(this, null);
    }

    public Long getTypeId() {
        return typeId;
    }

    public QName getQName() {
        return qualifiedName;
    }

    public String getName() {
        return qualifiedName.getLocalPart();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Type)) {
            return false;
        }
        Type<?> other = (Type<?>) o;
        return typeId != null || other.typeId != null
            ? Objects.equals(typeId, other.typeId)
            : qualifiedName.equals(other.qualifiedName);
    }

    @Override
    public int hashCode() {
        return typeId != null ? typeId.hashCode() : qualifiedName.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
