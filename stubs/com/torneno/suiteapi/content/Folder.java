// Stand-in for the host platform, not the host: a content folder.
package com.torneno.suiteapi.content;

public class Folder extends Content {
    public Folder() {
        super(ContentConstants.TYPE_FOLDER);
    }

    public Folder(Long parent, String name) {
        this();
        setParent(parent);
        setName(name);
    }
}
