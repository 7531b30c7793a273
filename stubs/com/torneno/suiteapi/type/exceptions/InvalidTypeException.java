// Stand-in for the host platform, not the host: no data type has the given id or name. Unchecked,
// as the module calls getType where no checked exception may pass.
package com.torneno.suiteapi.type.exceptions;

public class InvalidTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidTypeException(String message) {
        super(message);
    }
}
