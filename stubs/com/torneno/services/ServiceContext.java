// Stand-in for the host platform, not the host: the context a service call runs in: the user's
// name and the locale.
package com.torneno.services;

import java.util.Locale;

public class ServiceContext {
    private final String name;
    private final Locale locale;

    public ServiceContext(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return name + " (" + locale + ")";
    }
}
