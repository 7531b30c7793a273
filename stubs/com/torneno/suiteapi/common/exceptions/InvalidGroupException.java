// Stand-in for the host platform, not the host: thrown when a group id names no group.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidGroupException extends AppianException {
    public InvalidGroupException(String message) {
        super(message);
    }
}
