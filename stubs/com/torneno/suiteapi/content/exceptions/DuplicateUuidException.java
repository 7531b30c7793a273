// Stand-in for the host platform, not the host: thrown when new content takes a uuid already in use.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class DuplicateUuidException extends AppianException {
    public DuplicateUuidException(String message) {
        super(message);
    }
}
