// Stand-in for the host platform, not the host: what a process node does (its smart service or
// task kind, identified by local id, e.g. "internal.38" for a subprocess), with its parameters and
// forms.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.process.forms.FormConfig;
import com.torneno.suiteapi.process.forms.FormConfigMap;

import java.util.Locale;

public class ActivityClass {
    private String localId;
    private String name;
    private Long unattended = -1L;
    private Long runAs = -1L;
    private ActivityClassParameter[] parameters = new ActivityClassParameter[0];
    private FormConfigMap formConfigMap = new FormConfigMap();

    public ActivityClass() {
    }

    public ActivityClass(String localId, String name, Long unattended, Long runAs) {
        this.localId = localId;
        this.name = name;
        this.unattended = unattended;
        this.runAs = runAs;
    }

    public String getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    /** 0 attended, 1 unattended, 2 both, -1 not set. */
    public Long getUnattended() {
        return unattended;
    }

    /** 0 initiator, 1 designer, -1 not set. */
    public Long getRunAs() {
        return runAs;
    }

    public ActivityClassParameter[] getParameters() {
        return parameters;
    }

    public void setParameters(ActivityClassParameter[] parameters) {
        this.parameters = parameters == null ? new ActivityClassParameter[0] : parameters;
    }

    /** The form for the locale, or null when the node has none for it. */
    public FormConfig getFormConfig(Locale locale) {
        return formConfigMap.get(locale);
    }

    public FormConfigMap getFormConfigMap() {
        return formConfigMap;
    }
}
