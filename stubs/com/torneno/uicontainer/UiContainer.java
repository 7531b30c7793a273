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

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlStub() {
        return urlStub;
    }

    /** The security role map; null when it has none. */
    public RoleMap getRoleMap() {
        return roleMap;
    }

    /** The interface expression the report shows. */
    public String getUiExpr() {
        return uiExpr;
    }

    public boolean isTaskReport() {
        return taskReport;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.TEMPO_REPORT;
    }
}
