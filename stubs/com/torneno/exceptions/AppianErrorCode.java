// Stand-in for the host platform, not the host: an error code with an English message;
// toString() is the code (e.g. APNX-1-4520-203).
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

public interface AppianErrorCode {
    String getMessage(LocaleFormatter formatter);

    String getMessage(LocaleFormatter formatter, Object... args);

    String getMessageWithCode(LocaleFormatter formatter);

    String getMessageWithCode(LocaleFormatter formatter, Object... args);

    /** The known error code whose code is the text (surrounding blanks ignored), or null. */
    static AppianErrorCode toErrorCode(String code) {
        if (code == null) {
            return null;
        }
        String wanted = code.trim();
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.toString().equalsIgnoreCase(wanted)) {
                return errorCode;
            }
        }
        return null;
    }
}
