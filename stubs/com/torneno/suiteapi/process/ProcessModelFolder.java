// Stand-in for the host platform, not the host: a folder of process models, with its security.
package com.torneno.suiteapi.process;

import com.torneno.ix.IdentifiedObject;
import com.torneno.ix.Type;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.Security;

public class ProcessModelFolder implements IdentifiedObject {
    private Long id;
    private String uuid;
    private String name;
    private String creator;
    private Security security = new Security();

    /** A folder with a new id and uuid from the registry (not yet added to it). */
    public ProcessModelFolder(String name, String creator) {
        this.id = SiteRegistry.get().nextId();
        this.uuid = SiteRegistry.get().newUuid();
        this.name = name;
        this.creator = creator;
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

    /** Username of the folder's creator. */
    public String getCreator() {
        return creator;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    @Override
    public Type<?, ?, ?> getIxType() {
        return Type.PROCESS_MODEL_FOLDER;
    }
}
