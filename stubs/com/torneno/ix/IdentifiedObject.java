// Stand-in for the host platform, not the host: a stand-in-only view of a registry object that the
// binder and the object service resolve (its ids, name and kind).
package com.torneno.ix;

/**
 * Registry objects (content, datatypes, process models and folders, groups, applications, sites,
 * ...) implement this so BinderFacade and AppianObjectService can find them in the SiteRegistry.
 */
public interface IdentifiedObject {
    Long getId();

    /** The global id; for a datatype its qualified name as text ({namespace}name). */
    String getUuid();

    /**
     * The object's own getName(); Object so that a name that is not a String (a process model's
     * LocaleString) fits. Read the name as text through getIxName().
     */
    Object getName();

    /** The name as text; a class whose getName() is not a plain String overrides this. */
    default String getIxName() {
        Object name = getName();
        return name == null ? null : name.toString();
    }

    Type<?, ?, ?> getIxType();

    /** The object's own core type id (a rule's, a folder's, ...); by default its ix type's main one. */
    default Long getIxCoreTypeId() {
        return CoreTypeIxTypeMapping.getCoreTypeId(getIxType());
    }

    /** For content: its content type (Content.getType()); null where there is none. */
    default Integer getIxContentTypeId() {
        return null;
    }

    /** For documents: the file extension; null otherwise. */
    default String getIxExtension() {
        return null;
    }
}
