package com.torneno.healthcheck.utils;

/**
 * A rule that keeps matching files out of the health check zip: it matches like any rule, but
 * accepts no file.
 */
public class ExclusionFileMatcher extends FileMatcher {

    public ExclusionFileMatcher(String regex) {
        // The age is never used, because accept always refuses.
        super(regex, 0);
    }

    @Override
    public boolean accept(long lastModified) {
        return false;
    }

    @Override
    public String toString() {
        return getPattern().pattern() + " (excluded)";
    }
}
