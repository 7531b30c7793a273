// Stand-in for the host platform, not the host: the checked error of an expression evaluation.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String message) {
        super(message);
    }
}
