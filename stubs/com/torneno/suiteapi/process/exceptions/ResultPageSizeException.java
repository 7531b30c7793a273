// Stand-in for the host platform, not the host: thrown when a paged query asks for more items per
// page than the process services allow.
package com.torneno.suiteapi.process.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class ResultPageSizeException extends AppianException {
    public ResultPageSizeException(String message) {
        super(message);
    }
}
