/*
 * Builds one row per content item matched by the filter under the community root for the
 * hc-document-folders output. Each row records the parent UUID, a type label, four group counts,
 * whether a knowledge center skips access approval, and a role map string. handleContent fetches
 * one role map for the counts, resolves the parent through the health check cache, and labels the
 * type with getFolderTypeName. The inherited getRoleMap(content) fills the last column.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractContentCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentFolderCollector extends AbstractContentCollector {

    private static final Logger LOG = Logger.getLogger(DocumentFolderCollector.class);
    private static final String FILE_NAME = "hc-document-folders";
    private static final String ROOT_UUID = "SYSTEM_COMMUNITY_ROOT";

    // Personal knowledge centers (4), knowledge centers (8) and communities (16)
    private static final ContentFilter contentFilter = new ContentFilter(28);

    static final String[] fields = new String[]{"UUID", "Parent UUID", "Name", "Type", "# of Author Groups", "# of Viewer Groups", "# of Inherited Author Groups", "# of Inherited Viewer Groups", "Is KC Auto Approved for Read Only Access?", "Role Map"};

    public DocumentFolderCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        super(legacyServiceProvider, healthCheckCache, healthCheckService, ROOT_UUID, contentFilter);
    }

    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, FILE_NAME, fields);
    }

    public List<String> handleContent(Content content) throws AppianException {
        List<String> newRow = new ArrayList<String>();
        ContentRoleMap roleMap = cs.getRoleMap(content.getId(), Boolean.TRUE);
        newRow.add(content.getUuid());
        // The parent id is looked up in the cache under FOLDER to get the parent's UUID.
        newRow.add(healthCheckCache.get(AppianTypeLong.FOLDER, content.getParent()));
        newRow.add(content.getName());
        newRow.add(getFolderTypeName(content));
        // Each count is an array length: direct author and reader groups fill the two plain
        // columns, and the aggregate arrays fill the two inherited columns.
        newRow.add(String.valueOf(roleMap.getAuthorGroups().length));
        newRow.add(String.valueOf(roleMap.getReaderGroups().length));
        newRow.add(String.valueOf(roleMap.getAggregateAuthorGroups().length));
        newRow.add(String.valueOf(roleMap.getAggregateReaderGroups().length));
        if (content instanceof KnowledgeCenter) {
            KnowledgeCenter kc = (KnowledgeCenter) content;
            // The flag is negated, so a knowledge center that requires access approval reports
            // "false" and one that does not reports "true".
            newRow.add(String.valueOf(!kc.isRequiresAccessApproval()));
        } else {
            // Content that is not a knowledge center still gets an empty cell, so the row keeps
            // all ten columns aligned with fields.
            newRow.add("");
        }
        // This comes from the inherited getRoleMap, a separate call from the role map fetched at
        // the top of this method.
        newRow.add(getRoleMap(content));
        return newRow;
    }

    /**
     * Maps the numeric content type to a display label, e.g. 8 becomes "Knowledge Center".
     */
    private String getFolderTypeName(Content content){
        switch (content.getType()){
        	case 2:
        		return "Folder";
        	case 4:
        		return "Knowledge Center (Personal)";
        	case 8:
        		return "Knowledge Center";
        	case 16:
        		return "Community";
        	default:
        		// An unlisted type is logged and still labelled, e.g. 32 becomes "UNKNOWN 32", so
        		// the row is produced instead of failing.
        		LOG.warn("Not supported folder type for health check");
        		return "UNKNOWN " + content.getType();
        }
    }

}
