// Stand-in for the host platform, not the host: the host's error codes, each with a code string
// and an English message; toString() is the code.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianErrorCode;

public enum ErrorCode implements AppianErrorCode {
    START_HEALTH_CHECK_NOT_AUTHORIZED("APNX-1-4520-200",
        "You do not have permission to run or change Health Check; only system administrators can"),
    START_HEALTH_CHECK_BAD_ENVIRONMENT("APNX-1-4520-201",
        "Health Check cannot run in this environment because its configuration is not supported"),
    START_HEALTH_CHECK_PLUGIN_INSTALLED("APNX-1-4520-202",
        "Health Check cannot run while the Health Check plug-in is installed; uninstall the plug-in first"),
    HEALTH_CHECK_GENERAL_ERROR("APNX-1-4520-203",
        "Health Check encountered an error"),
    HEALTH_CHECK_FORUM_CREDENTIALS_ERROR("APNX-1-4520-204",
        "The analysis service rejected the Health Check username or password"),
    HEALTH_CHECK_FORUM_DOWN_ERROR("APNX-1-4520-205",
        "The analysis service is unavailable"),
    HEALTH_CHECK_FORUM_TIMEOUT_ERROR("APNX-1-4520-206",
        "The analysis service did not return the report in time"),
    HEALTH_CHECK_SETUP_ERROR("APNX-1-4520-207",
        "Health Check has not been set up; complete the Health Check settings before running it"),
    HEALTH_CHECK_ZIP_ERROR("APNX-1-4520-208",
        "Health Check could not create the data collection zip file"),
    HEALTH_CHECK_FORUM_BAD_GATEWAY("APNX-1-4520-209",
        "The analysis service could not be reached through the gateway"),
    DATA_COLLECTION_GENERAL_ERROR("APNX-1-4520-210",
        "Health Check encountered an error while collecting data"),
    ZIPPING_COLLECTION_GENERAL_ERROR("APNX-1-4520-211",
        "Health Check encountered an error while zipping the collected data"),
    REVIEW_DATA_GENERAL_ERROR("APNX-1-4520-212",
        "Health Check encountered an error while waiting for the data to be reviewed"),
    DATA_ANALYSIS_GENERAL_ERROR("APNX-1-4520-213",
        "Health Check encountered an error while sending the data for analysis"),
    WAITING_ON_ANALYSIS_GENERAL_ERROR("APNX-1-4520-214",
        "Health Check encountered an error while waiting for the analysis report"),
    VIEW_REPORT_GENERAL_ERROR("APNX-1-4520-215",
        "Health Check encountered an error while making the report available"),
    DOWNLOAD_ZIP_GENERAL_ERROR("APNX-1-4520-216",
        "Health Check encountered an error while making the data collection zip file available"),
    LAST_HEALTH_CHECK_FUNCTION_INSUFFICIENT_ERROR("APNX-1-4520-217",
        "Only system administrators and members of the Health Check Viewers group can see Health Check results"),
    LAST_HEALTH_CHECK_FUNCTION_NOT_SETUP_ERROR("APNX-1-4520-218",
        "Health Check has not been set up yet; set it up in the Admin Console"),
    LAST_HEALTH_CHECK_FUNCTION_NOT_SETUP_NOT_SYS_ADMIN_ERROR("APNX-1-4520-219",
        "Health Check has not been set up yet; ask a system administrator to set it up");

    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage(LocaleFormatter formatter) {
        return getMessage(formatter, new Object[0]);
    }

    public String getMessage(LocaleFormatter formatter, Object... args) {
        return (formatter == null ? new LocaleFormatter(null) : formatter).format(message, args);
    }

    public String getMessageWithCode(LocaleFormatter formatter) {
        return getMessageWithCode(formatter, new Object[0]);
    }

    public String getMessageWithCode(LocaleFormatter formatter, Object... args) {
        return getMessage(formatter, args) + " (" + code + ")";
    }

    @Override
    public String toString() {
        return code;
    }
}
