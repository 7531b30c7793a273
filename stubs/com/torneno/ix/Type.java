// Stand-in for the host platform, not the host: the ix (design object) types, the kinds of object
// that applications hold and the binder and object service resolve.
package com.torneno.ix;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * One kind of design object. T is the object's class (the stand-in does not tell them apart, so it
 * is Object), I its local id type and U its global id (uuid) type: a String, or a QName for
 * datatypes.
 */
public final class Type<T, I, U> {
    public static final Type<Object, Long, String> CONTENT = new Type<>("content", true);
    public static final Type<Object, Long, QName> DATATYPE = new Type<>("datatype", true);
    public static final Type<Object, Long, String> PROCESS_MODEL = new Type<>("processModel", true);
    public static final Type<Object, Long, String> PROCESS_MODEL_FOLDER = new Type<>("processModelFolder", true);
    public static final Type<Object, Long, String> GROUP = new Type<>("group", true);
    public static final Type<Object, Long, String> GROUP_TYPE = new Type<>("groupType", true);
    public static final Type<Object, Long, String> APPLICATION = new Type<>("application", true);
    public static final Type<Object, Long, String> SITE = new Type<>("site", true);
    public static final Type<Object, Long, String> DATA_STORE = new Type<>("dataStore", true);
    public static final Type<Object, Long, String> RECORD_TYPE = new Type<>("recordType", true);
    public static final Type<Object, Long, String> TEMPO_REPORT = new Type<>("tempoReport", true);
    public static final Type<Object, Long, String> TEMPO_FEED = new Type<>("tempoFeed", true);
    public static final Type<Object, Long, String> PAGE = new Type<>("page", false);
    public static final Type<Object, Long, String> PORTLET = new Type<>("portlet", false);
    public static final Type<Object, Long, String> FORUM = new Type<>("forum", false);

    public static final List<Type<?, ?, ?>> ALL_TYPES = List.of(CONTENT, DATATYPE, PROCESS_MODEL,
            PROCESS_MODEL_FOLDER, GROUP, GROUP_TYPE, APPLICATION, SITE, DATA_STORE, RECORD_TYPE, TEMPO_REPORT,
            TEMPO_FEED, PAGE, PORTLET, FORUM);

    private final String key;
    private final boolean designObject;

    private Type(String key, boolean designObject) {
        this.key = key;
        this.designObject = designObject;
    }

    public String getKey() {
        return key;
    }

    /** Design objects have a name the object service can look up. */
    public boolean isDesignObject() {
        return designObject;
    }

    @Override
    public String toString() {
        return key;
    }
}
