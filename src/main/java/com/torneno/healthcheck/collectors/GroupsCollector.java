package com.torneno.healthcheck.collectors;

import com.torneno.ag.ExtendedUserService;
import com.torneno.healthcheck.HealthCheckConstants;
import com.torneno.suiteapi.common.Result;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Writes the size of two user populations to "hc-groups": every active user, and the active
 * system administrators.
 */
public class GroupsCollector extends AbstractCsvOutputCollector {

    private static final Logger LOG = Logger.getLogger(GroupsCollector.class);
    private static final String FILE_NAME = "hc-groups";
    /**
     * Every row gives its values in this order: a type label, then a user count as text.
     */
    static final String[] fields = {"Type", "# of Users"};

    private final ExtendedUserService extendedUserService;

    /**
     * This is package-private, so the Spring config in this package is what creates the bean.
     */
    GroupsCollector(ExtendedUserService extendedUserService) {
        this.extendedUserService = extendedUserService;
    }

    @Override
    public void setup(String outputPath) throws IOException {
        super.setup(outputPath, FILE_NAME, fields);
    }

    @Override
    public CollectorStatus collect() throws IOException {
        // A page size of -1 returns every matching user in one call.
        Result allUsers = extendedUserService.findActiveUsersPaging(0, -1, 0, 0);
        // Both lists are fetched before any row is written, so a failure in either leaves only the
        // header.
        Result adminUsers = extendedUserService.findActiveSystemAdminsPaging(false, 0, -1, 0, 0);

        printRecord(Arrays.asList(HealthCheckConstants.TYPE_GROUP_ALL_USERS, count(allUsers)));
        printRecord(Arrays.asList(HealthCheckConstants.TYPE_GROUP_ADMIN_USERS, count(adminUsers)));
        LOG.debug("Handled user counts");

        // The count is the number of rows, which is always two, not the number of users.
        return CollectorStatus.builder().setCollectCount(2).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    private static String count(Result result) {
        // A null result or result array counts as no users.
        return String.valueOf(result == null ? 0 : ArrayUtils.getLength(result.getResults()));
    }
}
