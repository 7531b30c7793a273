// Stand-in for the host platform, not the host: the process design service. It reads the process
// models (each version one ProcessModel object) and their folders from the shared registry.
package com.torneno.process.design;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessModelFolder;

import java.util.Comparator;
import java.util.Objects;

public class ExtendedProcessDesignService {
    /** The ids of every process model, once each however many versions it has, ascending. */
    public Long[] getAllProcessModelIds() {
        return SiteRegistry.get().all(ProcessModel.class).stream()
            .map(ProcessModel::getId)
            .filter(Objects::nonNull)
            .distinct()
            .sorted()
            .toArray(Long[]::new);
    }

    /** The latest (highest-numbered) version of the model. */
    public ProcessModel getProcessModel(Long id) throws InvalidProcessModelException, PrivilegeException {
        return SiteRegistry.get().all(ProcessModel.class, pm -> id != null && id.equals(pm.getId())).stream()
            .max(Comparator.comparingInt(ProcessModel::getVersionNumber))
            .orElseThrow(() -> new InvalidProcessModelException("There is no process model with id " + id));
    }

    public Security getSecurityForFolder(Long folderId) throws InvalidFolderException, PrivilegeException {
        ProcessModelFolder folder = SiteRegistry.get()
            .find(ProcessModelFolder.class, f -> folderId != null && folderId.equals(f.getId()))
            .orElseThrow(() -> new InvalidFolderException("There is no process model folder with id " + folderId));
        return folder.getSecurity();
    }
}
