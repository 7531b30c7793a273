// Stand-in for the host platform, not the host: the context an expression is evaluated in. The
// module only passes it through; the stand-in's functions need nothing from it.
package com.torneno.core.expr;

public class AppianScriptContext {
}
