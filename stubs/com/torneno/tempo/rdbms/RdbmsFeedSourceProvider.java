// Stand-in for the host platform, not the host: hands out the news feed source.
package com.torneno.tempo.rdbms;

public class RdbmsFeedSourceProvider {
    private final RdbmsFeedSource feedSource = new RdbmsFeedSource();

    public RdbmsFeedSource getRdbmsFeedSource() {
        return feedSource;
    }
}
