package com.torneno.healthcheck.monitoring;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class HealthCheckMetricsServiceImpl implements HealthCheckMetricsService {

    private final HealthCheckConfiguration healthCheckConfiguration;
    private final HealthCheckService healthCheckService;
    private final ExtendedGroupService extendedGroupService;

    private static final Logger LOG = Logger.getLogger(HealthCheckMetricsServiceImpl.class);

    public HealthCheckMetricsServiceImpl(
            HealthCheckConfiguration healthCheckConfiguration,
            HealthCheckService healthCheckService,
            ExtendedGroupService extendedGroupService) {
        this.healthCheckConfiguration = healthCheckConfiguration;
        this.healthCheckService = healthCheckService;
        this.extendedGroupService = extendedGroupService;
    }

    @Override
    public HealthCheckStats getHealthCheckStats() {
        Boolean isSetUp = null;
        Boolean isSchedulingEnabled = null;
        HealthCheckStats.HealthCheckStatsBuilder healthCheckStatsBuilder = new HealthCheckStats.HealthCheckStatsBuilder();

        // Figure out whether health check has been used before
        isSetUp = !healthCheckConfiguration.isFirstTime();
        healthCheckStatsBuilder.setIsSetUp(isSetUp);

        //If health check has been used before get configurations. Otherwise just return null values.
        if(isSetUp) {
            isSchedulingEnabled = healthCheckConfiguration.isSchedulingEnabled();
            healthCheckStatsBuilder.setIsAutomaticUploadEnabled(healthCheckConfiguration.isAutomaticUploadEnabled())
                    .setIsAutoApproveEnabled(healthCheckConfiguration.getAutoApprovalEnabled())
                    .setNumRuns((int) healthCheckService.count())
                    .setIsProduction(healthCheckConfiguration.isProduction())
                    .setIsSchedulingEnabled(isSchedulingEnabled);
            //Only get the frequency, day, hour if scheduling is enabled
            if (isSchedulingEnabled) {
                getSchedulingInformation(healthCheckStatsBuilder);
            }
            // Figure out who has access to the Health Check Viewers group and how many they are.
            getStatsForHealthCheckViewers(healthCheckStatsBuilder);
        }

        return healthCheckStatsBuilder.createHealthCheckStats();
    }

    /**
     * Day is the short weekday name and hour is two-digit 24-hour, both in the JVM default locale
     * and time zone; for example a start at 14:00 on a Tuesday gives "Tue" and "14".
     */
    private void getSchedulingInformation(HealthCheckStats.HealthCheckStatsBuilder builder) {
        builder.setFrequency(healthCheckConfiguration.getFrequency());

        Date scheduledDate = healthCheckConfiguration.getStartingDateTime();
        builder.setScheduledDay(new SimpleDateFormat("EEE").format(scheduledDate));

        builder.setScheduledHour(new SimpleDateFormat("HH").format(scheduledDate));
    }

    /**
     * Failures are logged and swallowed, so the remaining stats are still returned with whatever
     * user and group counts were set before the failure, or null.
     */
    private void getStatsForHealthCheckViewers(HealthCheckStats.HealthCheckStatsBuilder builder) {
        try {
            long groupId = SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId();
            // A page of size one is requested only to read the available-item count, which is the
            // number of direct user members.
            ResultPage memberUsersDirectPaging = extendedGroupService.getMemberUsersDirectPaging(groupId, 0, 1,
                    User.SORT_BY_ID, Constants.SORT_ORDER_ASCENDING);
            int directUsers = memberUsersDirectPaging != null ? (int) memberUsersDirectPaging.getAvailableItems() : 0;
            int totalUsers = extendedGroupService.getMemberUserCount(groupId);

            // Indirect users are derived as total minus direct; for example 10 total and 3 direct
            // gives 7 indirect.
            builder.setDirectUsers(directUsers).setIndirectUsers(totalUsers - directUsers).setTotalUsers(totalUsers);

            //populate the direct/indirect groups that in the Health Check Viewers Group
            ResultPage directGroupList = extendedGroupService.getMemberGroupsDirectPaging(groupId, 0, 1,
                    Group.SORT_BY_ID, Constants.SORT_ORDER_ASCENDING);
            int directGroups = directGroupList != null ? (int) directGroupList.getAvailableItems() : 0;
            // If we already know that there are no direct sub groups, then we know that there are no
            // indirect groups and should set them both to 0 in order to skip the call to getMemberGroupCount.
            if (directGroups == 0) {
                builder.setDirectGroups(directGroups).setIndirectGroups(0).setTotalGroups(0);
            } else {
                int totalGroups = extendedGroupService.getMemberGroupCount(groupId);
                // Same derivation as for users: 5 total and 2 direct gives 3 indirect.
                builder.setDirectGroups(directGroups).setIndirectGroups(totalGroups - directGroups).setTotalGroups(totalGroups);
            }
        } catch (Exception exception) {
            LOG.error("Error with finding members/groups of Health Check Viewers group", exception);
        }
    }

}
