/*
 * Writes one CSV row per application to the hc-applications output, holding identity fields,
 * flags, role-map group counts and counts of associated objects by type. collect fetches the
 * applications with admin rights through getApplications. For each application it builds a row in
 * handleApplication and prints it, checking the health-check service for cancellation before each
 * row. handleApplication also stores each application's UUID and name in the shared
 * HealthCheckCache, which the object-collector subclass clears at the end of a finished run.
 */
package com.torneno.healthcheck.collectors.applicationCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractCsvOutputCollector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.applications.ApplicationRoleMap;
import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.type.AppianTypeLong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class ApplicationCollector extends AbstractCsvOutputCollector {
    private static final Logger LOG = Logger.getLogger(ApplicationCollector.class);
    private static final String FILE_NAME = "hc-applications";

    /**
     * Header columns in the exact order in which handleApplication appends values. Headers and
     * values are matched only by position (27 of each), so adding or moving a column means
     * changing both places.
     */
    static final String[] fields = {
            "UUID",
            "Local ID",
            "Name",
            "Modified By",
            "Published",
            "Default",
            "System",
            "Public",
            "# of Administrator Groups",
            "# of Editor Groups",
            "# of Viewer Groups",
            "# of Deny Groups",
            "# of Objects",
            "# of Contents",
            "# of Data Stores",
            "# of Datatypes",
            "# of Forums",
            "# of Groups",
            "# of Group Types",
            "# of Portal Pages",
            "# of Portlets",
            "# of Process Models",
            "# of Process Model Folders",
            "# of Record Types",
            "# of Tempo Feeds",
            "# of Navigation Tabs",
            "# of Actions"
    };

    private final ApplicationService applicationService;
    private final SecurityEscalator securityEscalator;
    private final HealthCheckService healthCheckService;
    /**
     * Protected so that the object-collector subclass can use and clear the same cache instance.
     */
    protected final HealthCheckCache healthCheckCache;

    ApplicationCollector(ApplicationService applicationService,
							SecurityEscalator securityEscalator,
							HealthCheckService healthCheckService,
							HealthCheckCache healthCheckCache) {
	    this.applicationService = applicationService;
	    this.securityEscalator = securityEscalator;
	    this.healthCheckService = healthCheckService;
	    this.healthCheckCache = healthCheckCache;
    }

    @Override
    public void setup(String outputPath) throws IOException {
        // Hands this collector's file name and header to the base three-argument setup. The
        // subclass overrides this one-argument form to write a different file with its own
        // columns.
        super.setup(outputPath, FILE_NAME, fields);
    }

    @Override
    public CollectorStatus collect() throws IOException, AppianException {
        LOG.debug("Handling applications");
        Application[] applications = getApplications();
        // Counts the rows printed so far, so a cancelled status reports how far the run got.
        long collectCount = 0;

        for (Application application : applications) {
            // Checked once per application, so a cancel takes effect between rows.
            if (healthCheckService.isCancelled()) {
                return CollectorStatus.builder()
                        .setCollectCount(collectCount)
                        .setStatus(CollectorStatus.Status.CANCELLED)
                        .build();
            }
            printRecord(handleApplication(application));
            ++collectCount;
        }

        // This path is reached only when the loop ran to the end, so the array length equals
        // collectCount here.
        return CollectorStatus.builder()
                .setCollectCount(applications.length)
                .setStatus(CollectorStatus.Status.FINISHED)
                .build();
    }

    private List<String> handleApplication(Application application) throws AppianException {
        // Registers the application in the shared cache by UUID, with its name and the type string
        // "application", before the row is built.
        healthCheckCache.putUuid(application.getUuid(), AppianTypeLong.APPLICATION, application.getName(), "application");

        LOG.debug("Handling application: " + application.getUuid() + " - " + application.getName());

        List<String> newRow = new ArrayList<>();

        newRow.add(application.getUuid());
        newRow.add(String.valueOf(application.getId()));
        newRow.add(application.getName());
        newRow.add(application.getLastModifiedBy());
        newRow.add(String.valueOf(application.isPublished()));
        newRow.add(String.valueOf(application.isDefault()));
        newRow.add(String.valueOf(application.isSystem()));
        newRow.add(String.valueOf(application.getPublic()));

        // The role map is read with admin rights through the escalator, as the application list
        // is.
        ApplicationRoleMap roleMap = securityEscalator.runAsAdmin(() -> applicationService.getRoleMap(application.getId()));

        // ArrayUtils.getLength returns 0 for a null array, so a role with no group array is
        // written as "0" instead of throwing.
        newRow.add(String.valueOf(ArrayUtils.getLength(roleMap.getAdministratorGroups())));
        newRow.add(String.valueOf(ArrayUtils.getLength(roleMap.getEditorGroups())));
        newRow.add(String.valueOf(ArrayUtils.getLength(roleMap.getViewerGroups())));
        newRow.add(String.valueOf(ArrayUtils.getLength(roleMap.getDenyGroups())));
        // Total size of the global-id map of all associated objects. The counts after it cover
        // only the selected types queried through getObjectsByType.
        newRow.add(String.valueOf(application.getAssociatedObjects().getGlobalIdMap().size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.CONTENT_ITEM).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.DATA_STORE).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.DATATYPE).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.FORUM).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.GROUP).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.GROUP_TYPE).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.PAGE).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.PORTLET).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.PROCESS_MODEL).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.PROCESS_MODEL_FOLDER).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.RECORD_TYPE_ID).size()));
        newRow.add(String.valueOf(application.getObjectsByType(AppianTypeLong.TEMPO_FEED).size()));
        // Navigation items and actions are arrays on the application itself, so a null array also
        // counts as 0 here.
        newRow.add(String.valueOf(ArrayUtils.getLength(application.getNavigationItems())));
        newRow.add(String.valueOf(ArrayUtils.getLength(application.getActions())));

        return newRow;
    }

    protected Application[] getApplications() {
        // Runs as admin and asks for a page starting at index 0, sorted ascending by name.
        ResultPage rp = securityEscalator.runAsAdmin(
                () -> applicationService.getApplicationsWithRoleSetsPaging(0, -1, ContentConstants.COLUMN_NAME, Constants.SORT_ORDER_ASCENDING, true));
        // The page results are cast to Application[]; the subclass reuses this method for its own
        // pass over the same applications.
        return (Application[]) rp.getResults();
    }
}
