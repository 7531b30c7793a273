// Stand-in for the host platform, not the host: a rule (expression rule, interface, ...), a
// content item of type 32 kept under the rules root.
package com.torneno.suiteapi.rules;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

public class Rule extends Content {
    public Rule() {
        super();
        setType(ContentConstants.TYPE_RULE);
    }

    public Rule(Long parent, String name) {
        this();
        setParent(parent);
        setName(name);
    }
}
