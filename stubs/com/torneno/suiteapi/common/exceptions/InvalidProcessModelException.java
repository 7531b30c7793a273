// Stand-in for the host platform, not the host: thrown when a process model id names no process model.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidProcessModelException extends AppianException {
    public InvalidProcessModelException(String message) {
        super(message);
    }
}
