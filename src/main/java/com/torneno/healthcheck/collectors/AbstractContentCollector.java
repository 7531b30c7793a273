package com.torneno.healthcheck.collectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base for collectors that write one CSV row per content item below a root. The items are every
 * descendant of the content with rootUuid that the filter lets through; handleContent turns each
 * one into a row.
 */
public abstract class AbstractContentCollector extends AbstractCsvOutputCollector {

    private static final Logger LOG = Logger.getLogger(AbstractContentCollector.class);

    protected ContentService cs;
    protected HealthCheckCache healthCheckCache;
    /**
     * Rows written in the current run; printRows adds to it and collect resets it.
     */
    protected long collectCount;

    private final HealthCheckService healthCheckService;
    private final String rootUuid;
    private final ContentFilter contentFilter;

    protected AbstractContentCollector(LegacyServiceProvider legacyServiceProvider, HealthCheckCache healthCheckCache,
        HealthCheckService healthCheckService, String rootUuid, ContentFilter contentFilter) {
        this.cs = legacyServiceProvider.getContentService();
        this.healthCheckCache = healthCheckCache;
        this.healthCheckService = healthCheckService;
        this.rootUuid = rootUuid;
        this.contentFilter = contentFilter;
    }

    /**
     * Builds the row (or, where printRows is overridden, the rows) for one content item.
     */
    public abstract List<String> handleContent(Content content) throws AppianException;

    /**
     * Writes what handleContent returned as one row and counts it.
     */
    public void printRows(List<String> row) throws IOException {
        // An override that writes several rows should add one to collectCount for each of them.
        printRecord(row);
        collectCount++;
    }

    /**
     * The item's role map, with inherited roles, in the text form the other collectors use.
     */
    protected String getRoleMap(Content content) throws AppianException {
        return DataCollectionUtils.getSuiteApiRoleMapAsString(healthCheckCache, cs.getRoleMap(content.getId(), Boolean.TRUE));
    }

    /**
     * Checks for cancellation before each item, so a cancelled run reports only the rows already
     * written.
     */
    @Override
    public CollectorStatus collect() throws Exception {
        // This is reset here because the bean is reused across runs and printRows only ever adds
        // to it.
        collectCount = 0;
        Long rootId = cs.getIdByUuid(rootUuid);
        // A missing root is not an error. The run reports FINISHED with a count of zero.
        if (rootId == null) {
            LOG.warn("No content found with uuid " + rootUuid + ", nothing to collect");
            return CollectorStatus.builder().setCollectCount(0).setStatus(CollectorStatus.Status.FINISHED).build();
        }

        Content[] descendants = cs.getDescendants(rootId, contentFilter);
        // A null array is treated like having no descendants.
        if (descendants != null) {
            for (Content content : descendants) {
                if (healthCheckService.isCancelled()) {
                    return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.CANCELLED).build();
                }
                LOG.debug("Handling content: " + content.getUuid());
                // An exception from handleContent or printRows ends the run, and the rows written
                // so far stay in the file.
                printRows(handleContent(content));
            }
        }
        return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.FINISHED).build();
    }
}
