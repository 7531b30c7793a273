package com.torneno.healthcheck.utils;

import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.User;

public final class UserUtils {

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private UserUtils() {
    }

    /**
     * The user of the security context the calling thread runs in.
     */
    public static User getCurrentUser(SecurityContextProvider securityContextProvider) {
        return securityContextProvider.getCurrentUser();
    }
}
