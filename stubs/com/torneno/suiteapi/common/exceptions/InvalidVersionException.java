// Stand-in for the host platform, not the host: thrown when a content version does not exist.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidVersionException extends AppianException {
    public InvalidVersionException(String message) {
        super(message);
    }
}
