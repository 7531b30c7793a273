// Stand-in for the host platform, not the host: the site's branding; the site name is read from
// the settings file (standin.branding.sitename, default empty).
package com.torneno.suite.cfg;

public class CustomBrandingConfiguration {
    public static final String SITE_NAME_KEY = "standin.branding.sitename";

    public String getSitename() {
        return ConfigurationFactory.getSetting(SITE_NAME_KEY, "");
    }
}
