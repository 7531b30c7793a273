// Stand-in for the host platform, not the host: the host's unchecked exception, carrying an
// error code and its arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianRuntimeException extends RuntimeException {
    private final ErrorCode errorCode;
    private final Object[] args;

    public AppianRuntimeException(ErrorCode errorCode, Object... args) {
        this(errorCode, null, args);
    }

    public AppianRuntimeException(ErrorCode errorCode, Throwable cause, Object... args) {
        super(errorCode == null ? null : errorCode.toString(), cause);
        this.errorCode = errorCode;
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    public String getMessage() {
        return errorCode == null ? super.getMessage() : errorCode.getMessageWithCode(new LocaleFormatter(Locale.getDefault()), args);
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }
}
