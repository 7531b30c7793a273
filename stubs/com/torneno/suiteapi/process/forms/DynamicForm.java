// Stand-in for the host platform, not the host: a portal form built from form elements.
package com.torneno.suiteapi.process.forms;

public class DynamicForm {
    private FormElement[] elements = new FormElement[0];

    public FormElement[] getElements() {
        return elements;
    }
}
