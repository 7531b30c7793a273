// Stand-in for the host platform, not the host: a typed reference to a local object (a user by
// name, or another object by id), e.g. an alert recipient.
package com.torneno.suiteapi.common;

public class LocalObject {
    private Integer type;
    private Long id;
    private String stringId;

    public LocalObject() {
    }

    public LocalObject(Integer type, Long id) {
        this.type = type;
        this.id = id;
    }

    public LocalObject(Integer type, String stringId) {
        this.type = type;
        this.stringId = stringId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }
}
