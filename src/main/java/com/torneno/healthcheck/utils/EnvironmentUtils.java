package com.torneno.healthcheck.utils;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Answers questions about the installation the health check runs in, from the platform's
 * configuration. Every call reads the configuration again.
 */
public final class EnvironmentUtils {
    private static final Logger LOG = Logger.getLogger(EnvironmentUtils.class);

    private EnvironmentUtils() {
    }

    /**
     * True when logs are reached through the site logging service instead of the file system.
     */
    public static boolean useSiteLoggingService() {
        return getSuiteConfiguration().isSiteLoggingServiceEnabled();
    }

    /**
     * True when a shared logs folder is configured and exists. Its children are the per-server
     * log folders.
     */
    public static boolean hasSharedLogs() {
        // A configured path that is a plain file, not a folder, counts as no shared logs.
        File sharedLogsDir = getSharedLogsDir();
        return sharedLogsDir != null && sharedLogsDir.isDirectory();
    }

    /**
     * True when the shared logs folder holds nothing, or is missing or unreadable.
     */
    public static boolean isSharedLogsDirEmpty() {
        File sharedLogsDir = getSharedLogsDir();
        // list() gives null for a missing folder, a non-folder or a read error, so each of those
        // counts as empty, like no configuration at all.
        String[] children = sharedLogsDir == null ? null : sharedLogsDir.list();
        return children == null || children.length == 0;
    }

    /**
     * The configured shared logs folder, or null when none is configured.
     */
    public static String getSharedLogsDirPath() {
        File sharedLogsDir = getSharedLogsDir();
        // A relative setting resolves against the process's working directory.
        return sharedLogsDir == null ? null : sharedLogsDir.getAbsolutePath();
    }

    /**
     * True when the site runs on more than one application server.
     */
    public static boolean isDistributed() {
        int serverCount = getSuiteConfiguration().getServerCount();
        LOG.debug("Application server count: " + serverCount);
        // Zero or one server counts as not distributed.
        return serverCount > 1;
    }

    private static File getSharedLogsDir() {
        String sharedLogsDir = getSuiteConfiguration().getSharedLogsDir();
        // A blank or whitespace-only setting means none; surrounding spaces are trimmed before
        // use.
        return StringUtils.isBlank(sharedLogsDir) ? null : new File(sharedLogsDir.trim());
    }

    private static SuiteConfiguration getSuiteConfiguration() {
        return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    }
}
