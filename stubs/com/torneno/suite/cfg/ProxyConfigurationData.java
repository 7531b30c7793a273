// Stand-in for the host platform, not the host: the outgoing HTTP proxy settings, read from the
// settings file on each call: standin.proxy.enabled (false), standin.proxy.host (""),
// standin.proxy.port (8080), standin.proxy.authRequired (false), standin.proxy.username /
// standin.proxy.password (""), standin.proxy.excludedHosts ("": hosts separated by | or ,, with *
// wildcards, as in ProxyConfiguration.ExcludedHostsUtil).
package com.torneno.suite.cfg;

public class ProxyConfigurationData {
    public static final String ENABLED_KEY = "standin.proxy.enabled";
    public static final String HOST_KEY = "standin.proxy.host";
    public static final String PORT_KEY = "standin.proxy.port";
    public static final String AUTH_REQUIRED_KEY = "standin.proxy.authRequired";
    public static final String USERNAME_KEY = "standin.proxy.username";
    public static final String PASSWORD_KEY = "standin.proxy.password";
    public static final String EXCLUDED_HOSTS_KEY = "standin.proxy.excludedHosts";

    public boolean isEnabled() {
        return ConfigurationFactory.getBooleanSetting(ENABLED_KEY, false);
    }

    public String getHost() {
        return ConfigurationFactory.getSetting(HOST_KEY, "");
    }

    public int getPort() {
        return ConfigurationFactory.getIntSetting(PORT_KEY, 8080);
    }

    public boolean isAuthRequired() {
        return ConfigurationFactory.getBooleanSetting(AUTH_REQUIRED_KEY, false);
    }

    public String getUsername() {
        return ConfigurationFactory.getSetting(USERNAME_KEY, "");
    }

    public String getPassword() {
        return ConfigurationFactory.getSetting(PASSWORD_KEY, "");
    }

    public String getExcludedHosts() {
        return ConfigurationFactory.getSetting(EXCLUDED_HOSTS_KEY, "");
    }
}
