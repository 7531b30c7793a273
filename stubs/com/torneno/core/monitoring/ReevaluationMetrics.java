// Stand-in for the host platform, not the host: the kinds under which expression reevaluations
// are counted.
package com.torneno.core.monitoring;

public final class ReevaluationMetrics {
    private ReevaluationMetrics() {
    }

    public enum Kind {
        FUNCTION,
        SYSTEM_RULE
    }
}
