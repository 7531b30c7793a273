// Stand-in for the host platform, not the host: thrown when a stored file cannot be read or written.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class AppianStorageException extends AppianException {
    public AppianStorageException(String message) {
        super(message);
    }

    public AppianStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
