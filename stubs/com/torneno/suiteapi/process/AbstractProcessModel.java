// Stand-in for the host platform, not the host: what every process model version has: id, uuid,
// name, folder, version number and who last published it. Each version of a model is one
// ProcessModel object in the registry with the same id and uuid and its own version number.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.LocaleString;

public abstract class AbstractProcessModel {
    private Long id;
    private String uuid;
    private LocaleString name;
    private Long folderId;
    private int versionNumber = 1;
    private String lastModifiedUsername;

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** Id of the ProcessModelFolder holding the model. */
    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public String getLastModifiedUsername() {
        return lastModifiedUsername;
    }

    public void setLastModifiedUsername(String lastModifiedUsername) {
        this.lastModifiedUsername = lastModifiedUsername;
    }
}
