// Stand-in for the host platform, not the host: formats error messages for one locale.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
    private final Locale locale;

    public LocaleFormatter(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** The pattern as is when there are no arguments, else MessageFormat with this locale. */
    public String format(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, locale).format(args);
    }
}
