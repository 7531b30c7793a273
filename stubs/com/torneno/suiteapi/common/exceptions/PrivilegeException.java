// Stand-in for the host platform, not the host: thrown when the caller lacks the rights for an action.
package com.torneno.suiteapi.common.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

public class PrivilegeException extends AppianException {
    public PrivilegeException(String message) {
        super(message);
    }
}
