package com.torneno.healthcheck.collectors.applicationCollectors;

/**
 * An object of an application as it is written to the application objects file: its uuid, type
 * key and display name.
 */
public class AppianObjectRef {

    /**
     * All three fields are fixed at construction. Any of them may be null, since the constructor
     * does not check.
     */
    private final String uuid;
    private final String type;
    private final String name;

    public AppianObjectRef(String uuid, String type, String name) {
        this.uuid = uuid;
        this.type = type;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
