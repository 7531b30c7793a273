// Stand-in for the host platform, not the host: the security roles the stand-in knows.
package com.torneno.security.acl;

public final class Roles {
    public static final Role TEMPO_FEED_ENTRY_VIEWER = new Role("tempo_feed_entry_viewer");

    private Roles() {
    }
}
