// Stand-in for the host platform, not the host: the health check settings an administrator makes,
// read from the settings file on each call:
//   healthcheck.firstTime (false), healthcheck.username / healthcheck.password (plain text, ""),
//   healthcheck.autoApproval (false), healthcheck.automaticUpload (false),
//   healthcheck.production (false), healthcheck.schedulingEnabled (false),
//   healthcheck.startingDateTime (ISO date-time such as 2024-01-07T02:00 in the site time zone,
//   or with an offset / Z, or epoch milliseconds; default 2024-01-07T02:00),
//   healthcheck.frequency (weeks, 1).
package com.torneno.suite.cfg;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class HealthCheckConfiguration {
    public static final String FIRST_TIME_KEY = "healthcheck.firstTime";
    public static final String USERNAME_KEY = "healthcheck.username";
    public static final String PASSWORD_KEY = "healthcheck.password";
    public static final String AUTO_APPROVAL_KEY = "healthcheck.autoApproval";
    public static final String AUTOMATIC_UPLOAD_KEY = "healthcheck.automaticUpload";
    public static final String PRODUCTION_KEY = "healthcheck.production";
    public static final String SCHEDULING_ENABLED_KEY = "healthcheck.schedulingEnabled";
    public static final String STARTING_DATE_TIME_KEY = "healthcheck.startingDateTime";
    public static final String FREQUENCY_KEY = "healthcheck.frequency";
    public static final String DEFAULT_STARTING_DATE_TIME = "2024-01-07T02:00";

    private String startingDateTimeSetting;
    private Date startingDateTime;

    /** Whether health check has never been set up on this site. */
    public boolean isFirstTime() {
        return ConfigurationFactory.getBooleanSetting(FIRST_TIME_KEY, false);
    }

    /** The analysis service account's username, in plain text. */
    public String getUsername() {
        return ConfigurationFactory.getSetting(USERNAME_KEY, "");
    }

    /** The analysis service account's password, in plain text. */
    public String getPassword() {
        return ConfigurationFactory.getSetting(PASSWORD_KEY, "");
    }

    /** Whether collected data goes on to analysis without a review. */
    public boolean getAutoApprovalEnabled() {
        return ConfigurationFactory.getBooleanSetting(AUTO_APPROVAL_KEY, false);
    }

    public boolean isAutomaticUploadEnabled() {
        return ConfigurationFactory.getBooleanSetting(AUTOMATIC_UPLOAD_KEY, false);
    }

    public boolean isProduction() {
        return ConfigurationFactory.getBooleanSetting(PRODUCTION_KEY, false);
    }

    public boolean isSchedulingEnabled() {
        return ConfigurationFactory.getBooleanSetting(SCHEDULING_ENABLED_KEY, false);
    }

    /** The first scheduled start: the same Date instance on each call while the setting is unchanged. */
    public synchronized Date getStartingDateTime() {
        String setting = ConfigurationFactory.getSetting(STARTING_DATE_TIME_KEY, DEFAULT_STARTING_DATE_TIME);
        if (startingDateTime == null || !setting.equals(startingDateTimeSetting)) {
            startingDateTime = parse(setting);
            startingDateTimeSetting = setting;
        }
        return startingDateTime;
    }

    /** Weeks between scheduled runs. */
    public int getFrequency() {
        return ConfigurationFactory.getIntSetting(FREQUENCY_KEY, 1);
    }

    private static Date parse(String value) {
        if (value.matches("-?\\d+")) {
            return new Date(Long.parseLong(value));
        }
        try {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException notWithOffset) {
            return Date.from(LocalDateTime.parse(value)
                    .atZone(new SiteLocaleSettingsProvider().get().getPrimaryTimeZone().toZoneId()).toInstant());
        }
    }
}
