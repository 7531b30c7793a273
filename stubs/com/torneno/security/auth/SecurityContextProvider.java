// Stand-in for the host platform, not the host: the security context, and the one holder of the
// current user that every stand-in reads (SpringSecurityContextHelper, SecurityEscalator,
// ServiceContextProvider, ServiceContextFactory, the group and user services). The signed-in user
// is one for the whole process (setCurrentUser: the REPL's `user NAME` line and tests call it;
// default `admin`); running as the administrator is per thread and restores afterwards.
package com.torneno.security.auth;

import com.torneno.security.user.User;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.Locale;
import java.util.concurrent.Callable;

public class SecurityContextProvider {
    /** Setting naming the system administrator account that escalated code runs as. */
    public static final String ADMIN_USERNAME_KEY = "standin.admin.username";
    public static final String DEFAULT_USERNAME = "admin";

    private static volatile String signedInUsername = DEFAULT_USERNAME;
    private static final ThreadLocal<Escalation> ESCALATION = new ThreadLocal<>();

    private static final class Escalation {
        private final String username;
        private final Locale locale;

        private Escalation(String username, Locale locale) {
            this.username = username;
            this.locale = locale;
        }
    }

    /** Signs the given user in (the host's sign-in). */
    public static void setCurrentUser(String username) {
        signedInUsername = username;
    }

    /** The user the current code runs as: the administrator while escalated, else the signed-in user. */
    public static String getCurrentUsername() {
        Escalation escalation = ESCALATION.get();
        return escalation != null ? escalation.username : signedInUsername;
    }

    /** Whether the current thread runs as the system administrator through an escalation. */
    public static boolean isEscalated() {
        return ESCALATION.get() != null;
    }

    /** The locale an escalation asked for, or null. */
    public static Locale getLocaleOverride() {
        Escalation escalation = ESCALATION.get();
        return escalation != null ? escalation.locale : null;
    }

    public static String getAdminUsername() {
        return ConfigurationFactory.getSetting(ADMIN_USERNAME_KEY, DEFAULT_USERNAME);
    }

    /** Runs the code as the system administrator (with the locale, when not null), then restores. */
    static <T> T runAsAdmin(Locale locale, Callable<T> code) throws Exception {
        Escalation previous = ESCALATION.get();
        Locale effective = locale != null ? locale : previous != null ? previous.locale : null;
        ESCALATION.set(new Escalation(getAdminUsername(), effective));
        try {
            return code.call();
        } finally {
            if (previous == null) {
                ESCALATION.remove();
            } else {
                ESCALATION.set(previous);
            }
        }
    }

    /** Runs the code as the administrator; checked exceptions reach the caller unchanged. */
    @SuppressWarnings("unchecked")
    static <T, E extends Exception> T runAsAdminRethrowing(Callable<T> code) throws E {
        try {
            return runAsAdmin(null, code);
        } catch (Exception e) {
            throw (E) e;
        }
    }

    /** The user of the current security context. */
    public User getCurrentUser() {
        return new User(getCurrentUsername());
    }
}
