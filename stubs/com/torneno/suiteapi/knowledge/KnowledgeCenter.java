// Stand-in for the host platform, not the host: a knowledge center (type 8, or 4 when personal).
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

public class KnowledgeCenter extends Content {
    private boolean requiresAccessApproval;

    public KnowledgeCenter() {
        super();
        setType(ContentConstants.TYPE_KNOWLEDGE_CENTER);
    }

    public KnowledgeCenter(Long parent, String name) {
        this();
        setParent(parent);
        setName(name);
    }

    public boolean isRequiresAccessApproval() {
        return requiresAccessApproval;
    }

    public void setRequiresAccessApproval(boolean requiresAccessApproval) {
        this.requiresAccessApproval = requiresAccessApproval;
    }
}
