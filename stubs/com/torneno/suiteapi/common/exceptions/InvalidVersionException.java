// Stand-in for the host platform, not the host: thrown when a content version does not exist.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidVersionException extends AppianException {
    public InvalidVersionException() {
        super();
    }

    public InvalidVersionException(String message) {
        super(message);
    }

    public InvalidVersionException(Throwable cause) {
        super(cause);
    }

    public InvalidVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
