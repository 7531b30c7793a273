// Stand-in for the host platform, not the host: one element of a portal (dynamic) form.
package com.torneno.suiteapi.process.forms;

public class FormElement {
    private String typeName;
    private String extra = "";

    public String getTypeName() {
        return typeName;
    }

    /** The element's extra settings as text (e.g. JSON). */
    public String getExtra() {
        return extra;
    }
}
