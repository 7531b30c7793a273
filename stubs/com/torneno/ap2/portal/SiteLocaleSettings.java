// Stand-in for the host platform, not the host: the site's primary locale and time zone.
package com.torneno.ap2.portal;

import java.util.Locale;
import java.util.TimeZone;

public class SiteLocaleSettings {
    private final Locale primaryLocale;
    private final TimeZone primaryTimeZone;

    public SiteLocaleSettings(Locale primaryLocale, TimeZone primaryTimeZone) {
        this.primaryLocale = primaryLocale;
        this.primaryTimeZone = primaryTimeZone;
    }

    public Locale getPrimaryLocale() {
        return primaryLocale;
    }

    public TimeZone getPrimaryTimeZone() {
        return primaryTimeZone;
    }
}
