// Stand-in for the host platform, not the host: the unchecked error of an expression evaluation,
// usually made from an error code; its message is then the code's English message with the code.
package com.torneno.core.expr.exceptions;

import com.torneno.exceptions.AppianErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Locale;

public class ExpressionRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExpressionRuntimeException(AppianErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessageWithCode(new LocaleFormatter(Locale.getDefault()), args));
    }

    public ExpressionRuntimeException(String message) {
        super(message);
    }
}
