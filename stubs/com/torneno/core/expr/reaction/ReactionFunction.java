// Stand-in for the host platform, not the host: a reaction, an action the interface triggers by
// its key with argument values.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
    String getKey();

    Value activate(Value[] args);
}
