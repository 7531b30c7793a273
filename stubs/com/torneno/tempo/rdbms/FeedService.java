// Stand-in for the host platform, not the host: finds news feeds in the SiteRegistry. The system
// feeds (uuids starting SYSTEM_) always exist: one is registered the first time it is asked for.
package com.torneno.tempo.rdbms;

import com.torneno.suite.SiteRegistry;

import java.util.Objects;

public class FeedService {
    /** The feed with this uuid, or null (a system feed is created on first use). */
    public synchronized Feed getFeed(String uuid) {
        SiteRegistry registry = SiteRegistry.get();
        Feed feed = registry.find(Feed.class, f -> Objects.equals(uuid, f.getUuid())).orElse(null);
        if (feed == null && uuid != null && uuid.startsWith("SYSTEM_")) {
            feed = registry.add(new Feed(registry.nextId(), uuid, "System News"));
        }
        return feed;
    }

}
