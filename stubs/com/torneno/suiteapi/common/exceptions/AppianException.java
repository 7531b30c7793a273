// Stand-in for the host platform, not the host: the host's checked exception, carrying an error
// code and its arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianException extends Exception {
    private final ErrorCode errorCode;
    private final Object[] args;

    public AppianException() {
        this((String) null);
    }

    public AppianException(String message) {
        super(message);
        this.errorCode = null;
        this.args = new Object[0];
    }

    public AppianException(Throwable cause) {
        super(cause);
        this.errorCode = null;
        this.args = new Object[0];
    }

    public AppianException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
        this.args = new Object[0];
    }

    public AppianException(ErrorCode errorCode, Object... args) {
        this(errorCode, null, args);
    }

    public AppianException(ErrorCode errorCode, Throwable cause, Object... args) {
        super(errorCode == null ? null : errorCode.toString(), cause);
        this.errorCode = errorCode;
        this.args = args == null ? new Object[0] : args;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getErrorCodeArguments() {
        return args.clone();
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
