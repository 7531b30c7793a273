// Stand-in for the host platform, not the host: where in an expression a function is being
// evaluated. The module only passes it through.
package com.torneno.core.expr;

public class EvalPath {
}
