// Stand-in for the host platform, not the host: thrown when a process id names no process.
package com.torneno.suiteapi.process.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidProcessException extends AppianException {
    public InvalidProcessException(String message) {
        super(message);
    }
}
