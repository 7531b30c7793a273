// Stand-in for the host platform, not the host: the security escalator service, running code as
// the system administrator and then restoring the previous security context.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public class SecurityEscalator {
    /** Runs the code as the administrator; a checked exception from it reaches the caller unchanged. */
    public <T> T runAsAdmin(Callable<T> code) {
        return SecurityContextProvider.<T, RuntimeException>runAsAdminRethrowing(code);
    }
}
