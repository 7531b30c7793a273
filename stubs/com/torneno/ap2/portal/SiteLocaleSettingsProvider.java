// Stand-in for the host platform, not the host: the site's locale settings, read from the settings
// file: `standin.site.locale` (a language tag, default en-US) and `standin.site.timezone`
// (default UTC).
package com.torneno.ap2.portal;

import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.Locale;
import java.util.TimeZone;

public class SiteLocaleSettingsProvider {
    public static final String LOCALE_KEY = "standin.site.locale";
    public static final String TIME_ZONE_KEY = "standin.site.timezone";

    public SiteLocaleSettings get() {
        Locale locale = Locale.forLanguageTag(ConfigurationFactory.getSetting(LOCALE_KEY, "en-US").replace('_', '-'));
        TimeZone timeZone = TimeZone.getTimeZone(ConfigurationFactory.getSetting(TIME_ZONE_KEY, "UTC"));
        return new SiteLocaleSettings(locale, timeZone);
    }
}
