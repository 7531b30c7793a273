// Stand-in for the host platform, not the host: the environments an expression can be evaluated
// in, and the set of those a function supports.
package com.torneno.core.expr;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum EvaluationEnvironmentType {
    SERVER,
    PORTAL;

    public static final Set<EvaluationEnvironmentType> ALL =
        Collections.unmodifiableSet(EnumSet.allOf(EvaluationEnvironmentType.class));
    public static final Set<EvaluationEnvironmentType> UNSUPPORTED_IN_PORTALS =
        Collections.unmodifiableSet(EnumSet.complementOf(EnumSet.of(PORTAL)));
}
