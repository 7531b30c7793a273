// Stand-in for the host platform, not the host: builds service contexts for a named user or for the
// current user (the holder in SecurityContextProvider), in the site's primary locale unless an
// escalation asked for another.
package com.torneno.services;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.Locale;

public final class ServiceContextFactory {
    private ServiceContextFactory() {
    }

    public static ServiceContext getServiceContext(String username) {
        Locale override = SecurityContextProvider.getLocaleOverride();
        Locale locale = override != null ? override : new SiteLocaleSettingsProvider().get().getPrimaryLocale();
        return new ServiceContext(username, locale);
    }

    public static ServiceContext getCurrentServiceContext() {
        return getServiceContext(SecurityContextProvider.getCurrentUsername());
    }
}
