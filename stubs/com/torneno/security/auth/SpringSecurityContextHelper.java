// Stand-in for the host platform, not the host: static helpers that run code as the system
// administrator and then restore the previous security context (see SecurityContextProvider).
package com.torneno.security.auth;

import java.util.Locale;
import java.util.concurrent.Callable;

public final class SpringSecurityContextHelper {
    private SpringSecurityContextHelper() {
    }

    /** Runs the code as the administrator; a checked exception from it reaches the caller unchanged. */
    public static <T> T runAsAdmin(Callable<T> code) {
        return SecurityContextProvider.<T, RuntimeException>runAsAdminRethrowing(code);
    }

    /** Runs the code as the administrator in the given locale, passing on any exception it throws. */
    public static <T> T runAsAdminOverrideLocalePropagateException(Locale locale, Callable<T> code) throws Exception {
        return SecurityContextProvider.runAsAdmin(locale, code);
    }
}
