/*
 * Writes one row per process model folder into the "process-model-folders" output, taking folders
 * from a paged iterator over the process design service. The base collector gets the iterator from
 * getNewIterator and the writer list from getWriters, so the single writer is built in the
 * constructor before either can be asked for. Each column is a function over the folder. The UUID
 * column also records the folder's id and UUID in the shared health check cache, and the Role Map
 * column reads folder security from the process design service.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.ix.Type;
import com.torneno.ix.analysis.PagedIteratorOverAllProcessModelFolders;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.Security;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessModelFolder;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public class ProcessModelFolderCollector extends AbstractAppianObjectCollector<ProcessModelFolder> {
    /**
     * Built once by constructWriters and returned as-is by getWriters; it holds one writer.
     */
    private List<CollectedObjectWriter<ProcessModelFolder>> writers;
    private final ExtendedProcessDesignService processDesignService;
    private final HealthCheckCache healthCheckCache;

    public ProcessModelFolderCollector(ExtendedProcessDesignService processDesignService,
            HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        super(healthCheckService, healthCheckCache);
        this.processDesignService = processDesignService;
        this.healthCheckCache = healthCheckCache;
        // Called here so that getWriters never returns null once the collector exists.
        constructWriters();
    }

    @Override
    protected List<CollectedObjectWriter<ProcessModelFolder>> getWriters() {
        return writers;
    }

    @Override
    protected Iterator<ProcessModelFolder> getNewIterator() {
        return new PagedIteratorOverAllProcessModelFolders(processDesignService, 1000);
    }

    @Override
    protected String getName(ProcessModelFolder object) {
        return object.getName();
    }

    @Override
    protected String getUuid(ProcessModelFolder object) {
        return object.getUuid();
    }

    @Override
    protected Type getIxType() {
        return Type.PROCESS_MODEL_FOLDER;
    }

    @Override
    protected Long getType() {
        return AppianTypeLong.PROCESS_MODEL_FOLDER;
    }

    private void constructWriters() {
        writers = new ArrayList<>();
        // ImmutableMap keeps insertion order, so the columns run UUID, Local ID, Name, Published
        // By, Role Map. The UUID value is whatever healthCheckCache.put returns, so writing a row
        // also stores that folder's id and UUID under the process model folder type.
        CollectedObjectWriter<ProcessModelFolder> folderWriter = new CollectedObjectWriterSingle<>(
                "process-model-folders",
                ImmutableMap.<String, Function<ProcessModelFolder, String>> builder()
                    .put("UUID", pmFolder -> healthCheckCache
                        .put(AppianTypeLong.PROCESS_MODEL_FOLDER, pmFolder.getId(), pmFolder.getUuid()))
                    .put("Local ID", pmFolder -> String.valueOf(pmFolder.getId()))
                    .put("Name", this::getName)
                    .put("Published By", ProcessModelFolder::getCreator)
                    .put("Role Map", this::getRoleMapForFolder)
                    .build());
        writers.add(folderWriter);
    }

    private String getRoleMapForFolder(ProcessModelFolder folder) {
        Security sec = null;
        try {
            sec = processDesignService.getSecurityForFolder(folder.getId());
        } catch (InvalidFolderException | PrivilegeException e) {
            // A folder that cannot be found, or whose security cannot be read, gets an empty Role
            // Map cell instead of stopping the whole collection.
            return "";
        }
        RoleMap rm;
        // A folder that inherits security is shown with its inheritable role map; any other folder
        // is shown with its native map.
        if (sec.isDoesInherit()) {
            rm = sec.getInheritable();
        } else {
            rm = sec.getNative();
        }
        return DataCollectionUtils.getSuiteApiRoleMapAsString(healthCheckCache, rm);
    }
}
