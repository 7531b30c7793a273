// Stand-in for the host platform, not the host: thrown when a document would exceed the storage limit.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class StorageLimitException extends AppianException {
    public StorageLimitException(String message) {
        super(message);
    }
}
