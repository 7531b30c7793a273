// Stand-in for the host platform, not the host: the application service, over the applications
// of the site registry.
package com.torneno.suiteapi.applications;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.content.ContentConstants;

import java.util.Comparator;
import java.util.List;

public class ApplicationService {
    /**
     * A page of the applications (an Application[] as results), sorted by name
     * (ContentConstants.COLUMN_NAME) or else by id; batchSize -1 gives all from startIndex.
     */
    public ResultPage getApplicationsWithRoleSetsPaging(int startIndex, int batchSize, Integer sortColumn, Integer sortOrder,
        Boolean withRoleSets) {
        List<Application> applications = SiteRegistry.get().all(Application.class);
        Comparator<Application> order = ContentConstants.COLUMN_NAME.equals(sortColumn)
            ? Comparator.comparing(Application::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
            : Comparator.comparing(Application::getId, Comparator.nullsFirst(Comparator.naturalOrder()));
        if (Constants.SORT_ORDER_DESCENDING.equals(sortOrder)) {
            order = order.reversed();
        }
        applications.sort(order);
        return ResultPage.page(applications.toArray(new Application[0]), startIndex, batchSize);
    }

    /** The role map of the application with the id; an unknown id is an IllegalArgumentException. */
    public ApplicationRoleMap getRoleMap(Long id) {
        return SiteRegistry.get().find(Application.class, a -> id != null && id.equals(a.getId()))
            .map(Application::getRoleMap)
            .orElseThrow(() -> new IllegalArgumentException("No application with id " + id));
    }
}
