// Stand-in for the host platform, not the host: a function was called with too few or too many
// arguments.
package com.torneno.core.expr.exceptions;

import com.torneno.core.expr.portable.Value;

public class ParameterCountException extends ExpressionRuntimeException {
    private static final long serialVersionUID = 1L;

    public ParameterCountException(int given, int min, int max) {
        super(min == max
            ? "Expected " + min + " parameter(s), but found " + given
            : "Expected " + min + " to " + max + " parameters, but found " + given);
    }

    /** Throws unless min <= number of values <= max (a null array counts as none). */
    public static void check(Value[] values, int min, int max) {
        int given = values == null ? 0 : values.length;
        if (given < min || given > max) {
            throw new ParameterCountException(given, min, max);
        }
    }
}
