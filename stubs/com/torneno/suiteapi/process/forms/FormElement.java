// Stand-in for the host platform, not the host: one element of a portal (dynamic) form.
package com.torneno.suiteapi.process.forms;

public class FormElement {
    private String typeName;
    private String extra = "";

    public FormElement() {
    }

    public FormElement(String typeName, String extra) {
        this.typeName = typeName;
        this.extra = extra;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /** The element's extra settings as text (e.g. JSON). */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
