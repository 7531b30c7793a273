// Stand-in for the host platform, not the host: a node's form for one locale.
package com.torneno.suiteapi.process.forms;

public class FormConfig {
    public static final int TYPE_DYNAMIC = 0;
    public static final int TYPE_JSP = 1;
    public static final int TYPE_INTERNAL = 2;
    public static final int TYPE_SAIL = 3;

    private int type;
    private int hiddenSections;
    private boolean enabled = true;
    private InternalForm internalForm;
    private DynamicForm dynamicForm = new DynamicForm();

    public FormConfig() {
    }

    public FormConfig(int type) {
        this.type = type;
    }

    /** 0 dynamic (portal; Tempo when hidden sections has bit 0x10), 1 JSP, 2 internal, 3 SAIL. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHiddenSections() {
        return hiddenSections;
    }

    public void setHiddenSections(int hiddenSections) {
        this.hiddenSections = hiddenSections;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InternalForm getInternalForm() {
        return internalForm;
    }

    public void setInternalForm(InternalForm internalForm) {
        this.internalForm = internalForm;
    }

    public DynamicForm getDynamicForm() {
        return dynamicForm;
    }

    public void setDynamicForm(DynamicForm dynamicForm) {
        this.dynamicForm = dynamicForm;
    }
}
