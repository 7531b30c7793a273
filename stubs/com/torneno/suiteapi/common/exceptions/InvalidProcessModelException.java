// Stand-in for the host platform, not the host: thrown when a process model id names no process model.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidProcessModelException extends AppianException {
    public InvalidProcessModelException() {
        super();
    }

    public InvalidProcessModelException(String message) {
        super(message);
    }

    public InvalidProcessModelException(Throwable cause) {
        super(cause);
    }

    public InvalidProcessModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
