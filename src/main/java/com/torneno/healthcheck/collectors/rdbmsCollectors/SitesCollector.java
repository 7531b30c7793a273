/*
 * Writes one CSV row per site returned by the site service into the hc-sites output, recording
 * each site's UUID, type and name in the shared health-check cache along the way. setup must run
 * first so the parent can open the file with the six headers in fields. collect then reads every
 * site, checks for cancellation before each row, and reports how many rows were written.
 */
package com.torneno.healthcheck.collectors.rdbmsCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractCsvOutputCollector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.sites.Site;
import com.torneno.sites.backend.SiteService;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SitesCollector extends AbstractCsvOutputCollector {

    private static final Logger LOG = Logger.getLogger(SitesCollector.class);
    /**
     * Column headers, in the same order handleSite appends values to a row.
     */
    static String[] fields = new String[]{"UUID", "Local ID", "Name", "Description", "URL Stub", "Role Map"};

    private final SiteService siteService;
    private final HealthCheckService healthCheckService;
    private final HealthCheckCache healthCheckCache;
    private String filename = "hc-sites";

    /**
     * Package-private, so only code in this package can construct the collector.
     */
    SitesCollector(SiteService siteService, HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        this.siteService = siteService;
        this.healthCheckService = healthCheckService;
        this.healthCheckCache = healthCheckCache;
    }

    @Override
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, filename, fields);
    }

    @Override
    public CollectorStatus collect() throws IOException{
        int collectCount = 0;
        final List<Site> sites = siteService.getAll();
        for (final Site site : sites) {
            // Cancellation is checked before each site, so the CANCELLED status carries only rows
            // already printed; for example, cancelling before the third site's row returns a count
            // of 2.
            if (healthCheckService.isCancelled()) {
                return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.CANCELLED).build();
            }
            printRecord(handleSite(site));
            collectCount++;
        }
        // After a full pass every site has been printed, so sites.size() equals collectCount here;
        // an empty list gives FINISHED with a count of 0.
        return CollectorStatus.builder().setCollectCount(sites.size()).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    /**
     * Caches the site before building its row, so the cache entry exists even if printing the row
     * later fails.
     */
    private List<String> handleSite(final Site site) {
        healthCheckCache.putUuid(site.getUuid(), AppianTypeLong.SITE, site.getName(), "site");
        LOG.debug("Handling site: " + site.getUuid());

        final List<String> newRow = new ArrayList<>();

        newRow.add(site.getUuid());
        newRow.add(String.valueOf(site.getId()));
        newRow.add(site.getName());
        newRow.add(site.getDescription());
        newRow.add(site.getUrlStub());
        // The role map is flattened to one string by the shared utility so it fits in a single CSV
        // cell.
        newRow.add(DataCollectionUtils.getSecurityRoleMapAsString(site.getRoleMap()));
        return newRow;

    }

}
