/*
 * Writes UI containers to the hc-tempo-reports CSV in two passes: first every container that is
 * not a task report, then every task report, so rows are grouped by that flag. Each container is
 * also recorded in the shared health-check cache under the tempo report type. collectCount is an
 * instance field that collect resets and both passes increment, so the returned count spans both
 * groups. Cancellation is checked before each printed row, and the final status is CANCELLED if
 * either pass saw it.
 */
package com.torneno.healthcheck.collectors.rdbmsCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractCsvOutputCollector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.type.AppianTypeLong;
import com.torneno.uicontainer.UiContainer;
import com.torneno.uicontainer.service.UiContainerService;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TempoReportCollector extends AbstractCsvOutputCollector {

    /**
     * Running row total shared by both outputReports passes; it is only meaningful after collect
     * has reset it.
     */
    private long collectCount;
    /**
     * Header order matches the order in which handleReport appends values.
     */
    static String[] fields = new String[]{"UUID", "Local ID", "Name", "Description", "URL Stub", "Role Map", "UI Expression", "Is Task Report"};
    private static final Logger LOG = Logger.getLogger(TempoReportCollector.class);

    private UiContainerService uiContainerService;
    private final HealthCheckService healthCheckService;
    private final HealthCheckCache healthCheckCache;

    public TempoReportCollector(UiContainerService uiContainerService, HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        this.uiContainerService = uiContainerService;
        this.healthCheckService = healthCheckService;
        this.healthCheckCache = healthCheckCache;
    }

    @Override
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, "hc-tempo-reports", fields);
    }

    @Override
    public CollectorStatus collect() throws IOException{
        collectCount = 0;
        
        final boolean cancelled = collectReports(uiContainerService.getAllUiContainers().getUiContainers());
        return CollectorStatus.builder().setCollectCount(collectCount).setStatus(cancelled ? CollectorStatus.Status.CANCELLED : CollectorStatus.Status.FINISHED).build();
    }

    private boolean collectReports(final List<UiContainer> reports) throws IOException {
        // Both passes always run. A cancellation seen in the first does not skip the second; the
        // second still filters and builds its rows, then returns before printing if the service
        // still reports cancelled.
        final boolean tempoReportCancelled = outputReports(reports, false);
        final boolean taskReportCancelled = outputReports(reports, true);

        return tempoReportCancelled || taskReportCancelled;
    }

    private boolean outputReports(List<UiContainer> reports, boolean isTaskReport) throws IOException {
        // The stream builds and caches every matching row before the loop starts, so a
        // cancellation stops printing but not the caching of this group.
        final List<List<String>> reportElements = reports.stream()
                .filter(r -> r.isTaskReport() == isTaskReport)
                .map(this::handleReport)
                .collect(Collectors.toList());
        for (List<String> reportElement : reportElements) {
            // Checked before each print, so collectCount holds exactly the rows written; for
            // example, 3 non-task rows followed by cancellation on the first task row leaves it at
            // 3.
            if (healthCheckService.isCancelled()) {
                return true;
            }
            printRecord(reportElement);
            collectCount += 1;
        }
        return false;
    }


    private List<String> handleReport(final UiContainer report) {
        healthCheckCache.putUuid(report.getUuid(), AppianTypeLong.TEMPO_REPORT, report.getName(), "tempoReport");
        LOG.debug("Handling report type: " + report.getUuid());
        final List<String> element = Lists.newArrayList();
        element.add(report.getUuid());
        element.add(report.getId().toString());
        element.add(report.getName());
        element.add(report.getDescription());
        element.add(report.getUrlStub());
        element.add(DataCollectionUtils.getSecurityRoleMapAsString(report.getRoleMap()));
        element.add(report.getUiExpr());
        // Written as true or false, which always equals the flag of the pass that produced the
        // row.
        element.add(Boolean.toString(report.isTaskReport()));
        return element;
    }

}
