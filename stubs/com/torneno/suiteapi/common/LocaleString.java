// Stand-in for the host platform, not the host: a text with one value per locale.
package com.torneno.suiteapi.common;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleString {
    private final Map<Locale, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    /** A text in the JVM's default locale. */
    public LocaleString(String value) {
        put(Locale.getDefault(), value);
    }

    public LocaleString put(Locale locale, String value) {
        values.put(locale, value);
        return this;
    }

    /** The value for the locale, or null when that locale has none. */
    public String get(Locale locale) {
        return values.get(locale);
    }

    /** The locales that have a value, in the order they were put. */
    public Set<Locale> getLocales() {
        return values.keySet();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
