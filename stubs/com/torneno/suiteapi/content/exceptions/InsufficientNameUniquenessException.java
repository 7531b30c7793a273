// Stand-in for the host platform, not the host: thrown when a content name is not unique enough.
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class InsufficientNameUniquenessException extends AppianException {
    public InsufficientNameUniquenessException(String message) {
        super(message);
    }
}
