// Stand-in for the host platform, not the host: the host's checked exception.
package com.torneno.suiteapi.common.exceptions;

public class AppianException extends Exception {
    public AppianException(String message) {
        super(message);
    }

    public AppianException(Throwable cause) {
        super(cause);
    }

    public AppianException(String message, Throwable cause) {
        super(message, cause);
    }
}
