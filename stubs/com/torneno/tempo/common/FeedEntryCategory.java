// Stand-in for the host platform, not the host: the kinds of news feed entry; getCategory() is
// the short code that entry URLs carry.
package com.torneno.tempo.common;

public enum FeedEntryCategory {
    SYSTEM_EVENT("e");

    private final String category;

    FeedEntryCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
