// Stand-in for the host platform, not the host: reads a text from a Java resource bundle (a
// .properties file on the class path) in a locale; MessageFormat fills the arguments when given.
package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
    private ResourceFromBundleAppianInternal() {
    }

    /**
     * The text under the key in the bundle (e.g. "text.java.com.torneno.core.health-check.resources"
     * is text/java/com/torneno/core/health-check/resources.properties). A missing bundle or key
     * gives the key itself.
     */
    public static String getInternationalizedValue(String bundleName, String key, Locale locale, Object... args) {
        Locale bundleLocale = locale == null ? Locale.getDefault() : locale;
        String pattern;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, bundleLocale, loader(),
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            pattern = bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, bundleLocale).format(args);
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ResourceFromBundleAppianInternal.class.getClassLoader();
    }
}
