// Stand-in for the host platform, not the host: a UI container: a Tempo report or task report
// (an interface expression shown at a URL stub), held in the site registry.
package com.torneno.uicontainer;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.security.acl.RoleMap;

public class UiContainer implements IdentifiedObject {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private String urlStub;
    private RoleMap roleMap;
    private String uiExpr;
    private boolean taskReport;

    public UiContainer() {
    }

    public UiContainer(Long id, String uuid, String name, String urlStub, String uiExpr, boolean taskReport) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.urlStub = urlStub;
        this.uiExpr = uiExpr;
        this.taskReport = taskReport;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlStub() {
        return urlStub;
    }

    public void setUrlStub(String urlStub) {
        this.urlStub = urlStub;
    }

    /** The security role map; null when it has none. */
    public RoleMap getRoleMap() {
        return roleMap;
    }

    public void setRoleMap(RoleMap roleMap) {
        this.roleMap = roleMap;
    }

    /** The interface expression the report shows. */
    public String getUiExpr() {
        return uiExpr;
    }

    public void setUiExpr(String uiExpr) {
        this.uiExpr = uiExpr;
    }

    public boolean isTaskReport() {
        return taskReport;
    }

    public void setTaskReport(boolean taskReport) {
        this.taskReport = taskReport;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.TEMPO_REPORT;
    }
}
