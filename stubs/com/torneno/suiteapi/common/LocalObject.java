// Stand-in for the host platform, not the host: a typed reference to a local object (a user or a
// group), e.g. an alert recipient.
package com.torneno.suiteapi.common;

public class LocalObject {
    private Integer type;

    public Integer getType() {
        return type;
    }
}
