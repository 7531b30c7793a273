// Stand-in for the host platform, not the host: thrown when a folder id names no folder.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InvalidFolderException extends AppianException {
    public InvalidFolderException(String message) {
        super(message);
    }
}
