// Stand-in for the host platform, not the host: an uploaded (internal) form of a node: "html" or "pdf".
package com.torneno.suiteapi.process.forms;

public class InternalForm {
    private String internalType;

    public String getInternalType() {
        return internalType;
    }
}
