// Stand-in for the host platform, not the host: the suite's configuration (server address,
// version, folders), read from the settings file on each call with defaults:
// standin.server.hostAndPort (localhost:8080), standin.baseUri (http://<host:port>/suite),
// standin.version, standin.cloud (false), standin.logs.dir (<AE home>/logs),
// standin.webinf.dir (<AE home>/WEB-INF), standin.engine.server.dir (<AE home>/server),
// standin.siteLoggingService.enabled (false), standin.server.count (1), standin.sharedLogs.dir (""),
// standin.forum.baseUrl ("": the analysis service's fixed URLs).
package com.torneno.suite;

import com.google.common.net.HostAndPort;
import com.torneno.kougar.driver.AeHome;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;

public class SuiteConfiguration {
    public static final String HOST_AND_PORT_KEY = "standin.server.hostAndPort";
    public static final String BASE_URI_KEY = "standin.baseUri";
    public static final String VERSION_KEY = "standin.version";
    public static final String CLOUD_KEY = "standin.cloud";
    public static final String LOGS_DIR_KEY = "standin.logs.dir";
    public static final String WEB_INF_DIR_KEY = "standin.webinf.dir";
    public static final String ENGINE_SERVER_DIR_KEY = "standin.engine.server.dir";
    public static final String SITE_LOGGING_SERVICE_KEY = "standin.siteLoggingService.enabled";
    public static final String SERVER_COUNT_KEY = "standin.server.count";
    public static final String SHARED_LOGS_DIR_KEY = "standin.sharedLogs.dir";
    public static final String FORUM_BASE_URL_KEY = "standin.forum.baseUrl";

    /** This application server's host and port. */
    public HostAndPort getHostAndPort() {
        return HostAndPort.fromString(ConfigurationFactory.getSetting(HOST_AND_PORT_KEY, "localhost:8080")).withDefaultPort(8080);
    }

    /** The site's base URI, without a trailing slash. */
    public String getBaseUri() {
        String uri = ConfigurationFactory.getSetting(BASE_URI_KEY, "http://" + getHostAndPort() + "/suite");
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }

    public String getAppianVersion() {
        return ConfigurationFactory.getSetting(VERSION_KEY, "24.1.0-standin");
    }

    public boolean isCloudSite() {
        return ConfigurationFactory.getBooleanSetting(CLOUD_KEY, false);
    }

    public File getAeHome() {
        return AeHome.getAeHome();
    }

    /** The logs folder's path. */
    public String getAeLogs() {
        return ConfigurationFactory.getSetting(LOGS_DIR_KEY, new File(getAeHome(), "logs").getPath());
    }

    /** The web application's WEB-INF folder. */
    public File getWebInfPath() {
        return new File(ConfigurationFactory.getSetting(WEB_INF_DIR_KEY, new File(getAeHome(), "WEB-INF").getPath()));
    }

    /** The engine server folder's path. */
    public String getEngineServer() {
        return ConfigurationFactory.getSetting(ENGINE_SERVER_DIR_KEY, new File(getAeHome(), "server").getPath());
    }

    /** Whether logs are reached through the site logging service rather than the file system. */
    public boolean isSiteLoggingServiceEnabled() {
        return ConfigurationFactory.getBooleanSetting(SITE_LOGGING_SERVICE_KEY, false);
    }

    /** How many application servers the site runs on. */
    public int getServerCount() {
        return ConfigurationFactory.getIntSetting(SERVER_COUNT_KEY, 1);
    }

    /** The shared logs folder (its children are per-server log folders), or "" when there is none. */
    public String getSharedLogsDir() {
        return ConfigurationFactory.getSetting(SHARED_LOGS_DIR_KEY, "");
    }

    /** The analysis service's base URL (scheme, host and port, e.g. http://127.0.0.1:8099), or "" for its fixed URLs. */
    public String getHealthCheckForumBaseUrl() {
        return ConfigurationFactory.getSetting(FORUM_BASE_URL_KEY, "");
    }
}
