// Stand-in for the host platform, not the host: the properties the object service can return for
// each selected object, by parameter name.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
    ID("id"),
    UUID("uuid"),
    /** The object's type id (AppianTypeLong, or a content type id), an Integer. */
    TYPE_ID("typeId"),
    NAME("name"),
    /** A document's file extension. */
    EXTENSION("extension"),
    /** A content item's content type (4 marks personal knowledge centers), an Integer. */
    CONTENT_TYPE_ID("contentTypeId");

    private final String parameterName;

    ObjectPropertyName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }
}
