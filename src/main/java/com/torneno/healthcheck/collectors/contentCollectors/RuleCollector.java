/*
 * Builds one row per rule found under the rules root for the hc-rules output. Each row holds the
 * UUID of the parent rule folder, resolved through the health check cache, then the rule's own
 * UUID, its name, a Rule or Constant label and the inherited role map string. setup passes the
 * fixed file name and headers, and the values in handleContent must follow the order of fields.
 */
package com.torneno.healthcheck.collectors.contentCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractContentCollector;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RuleCollector extends AbstractContentCollector{

    private static final String FILE_NAME = "hc-rules";
    static final String[] fields = new String[]{"Rule Folder UUID", "UUID", "Name", "Type", "Role Map"};
    private static final String ROOT_UUID = "SYSTEM_RULES_ROOT";
    // Rule content type (32)
    private static final ContentFilter contentFilter = new ContentFilter(32);

    RuleCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache, HealthCheckService healthCheckService) {
        super(legacyServiceProvider, healthCheckCache, healthCheckService, ROOT_UUID, contentFilter);
    }

    @Override
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, FILE_NAME, fields);
    }

    @Override
    public List<String> handleContent(Content content) throws AppianException {
        // Values are added in the same order as fields, starting with the parent rule folder's
        // UUID.
        List<String> newRow = new ArrayList<>();
        // The parent is a rule folder, so its uuid is looked up under RULE_FOLDER.
        newRow.add(healthCheckCache.get(AppianTypeLong.RULE_FOLDER, content.getParent()));
        newRow.add(content.getUuid());
        newRow.add(content.getName());
        newRow.add(getRuleTypeName(content));
        newRow.add(getRoleMap(content));
        return newRow;
    }

    private String getRuleTypeName(Content content){
        // Constant instances are labelled "Constant"; every other item the filter returns is
        // labelled "Rule".
        if(content instanceof Constant){
            return "Constant";
        }
        return "Rule";
    }
}
