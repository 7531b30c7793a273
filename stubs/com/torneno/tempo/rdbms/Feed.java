// Stand-in for the host platform, not the host: a news feed (id, uuid, name), held in the SiteRegistry.
package com.torneno.tempo.rdbms;

public class Feed {
    private Long id;
    private String uuid;
    private String name;

    public Feed(Long id, String uuid, String name) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
