// Stand-in for the host platform, not the host: a node's form for one locale.
package com.torneno.suiteapi.process.forms;

public class FormConfig {
    private int type;
    private int hiddenSections;
    private boolean enabled = true;
    private InternalForm internalForm;
    private DynamicForm dynamicForm = new DynamicForm();

    /** 0 dynamic (portal; Tempo when hidden sections has bit 0x10), 1 JSP, 2 internal, 3 SAIL. */
    public int getType() {
        return type;
    }

    public int getHiddenSections() {
        return hiddenSections;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InternalForm getInternalForm() {
        return internalForm;
    }

    public DynamicForm getDynamicForm() {
        return dynamicForm;
    }
}
