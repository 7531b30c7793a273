/*
 * Builds one row per folder under the rules root for the hc-rule-folders output. It uses the same
 * root as RuleCollector but filters on the folder content type. Each row holds the folder's UUID,
 * its parent's UUID looked up in the health check cache, its name and the inherited role map
 * string.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractContentCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RuleFolderCollector extends AbstractContentCollector {

    private static final String FILE_NAME = "hc-rule-folders";
    static final String[] fields = new String[]{"UUID", "Parent UUID", "Name", "Role Map"};
    private static final String ROOT_UUID = "SYSTEM_RULES_ROOT";
    // Folder content type (2)
    private static final ContentFilter contentFilter = new ContentFilter(2);

    RuleFolderCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        super(legacyServiceProvider, healthCheckCache, healthCheckService, ROOT_UUID, contentFilter);
    }

    /**
     * Passes the fixed file name and the four column headers to the base setup.
     */
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, FILE_NAME, fields);
    }

    public List<String> handleContent(Content content) throws AppianException {
        List<String> newRow = new ArrayList<>();
        newRow.add(content.getUuid());
        // The parent is looked up under RULE_FOLDER, the same key type RuleCollector uses for a
        // rule's parent.
        newRow.add(healthCheckCache.get(AppianTypeLong.RULE_FOLDER, content.getParent()));
        newRow.add(content.getName());
        newRow.add(getRoleMap(content));
        return newRow;
    }

}
