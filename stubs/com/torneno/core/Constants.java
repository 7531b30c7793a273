// Stand-in for the host platform, not the host: core constants (booleans are the integers 1 and 0).
package com.torneno.core;

public final class Constants {
    public static final int BOOLEAN_TRUE = 1;
    public static final int BOOLEAN_FALSE = 0;

    private Constants() {
    }
}
