package com.torneno.healthcheck.utils;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A rule for the health check zip: files whose path matches the regex are collected when they
 * were modified within maxAgeDays, and go into the zip through the processor.
 */
public class FileMatcher {

    private final Pattern pattern;
    private final int maxAgeDays;
    private final Processor processor;

    public FileMatcher(String regex, int maxAgeDays) {
        this(regex, maxAgeDays, new NoOpDataProcessor());
    }

    public FileMatcher(String regex, int maxAgeDays, Processor processor) {
        // An invalid regex throws PatternSyntaxException here, when the rule is built.
        this.pattern = Pattern.compile(regex);
        this.maxAgeDays = maxAgeDays;
        // A null processor becomes the no-op one, so getProcessor never returns null.
        this.processor = processor == null ? new NoOpDataProcessor() : processor;
    }

    /**
     * Matches the file's absolute path, written with '/' separators, against the whole regex.
     */
    public boolean matches(File file) {
        return matches(file.getAbsolutePath());
    }

    /**
     * The whole path must match, so each regex starts with any-characters and a slash to allow any
     * folder.
     */
    public boolean matches(String path) {
        if (path == null) {
            return false;
        }
        // Backslash separators become '/', so one regex matches paths on every platform.
        return pattern.matcher(path.replace(File.separatorChar, '/')).matches();
    }

    /**
     * True when lastModified (epoch millis) is within the last maxAgeDays days.
     */
    public boolean accept(long lastModified) {
        // With maxAgeDays 7 the cutoff is now minus 604,800,000 ms; with 0 only files stamped at
        // or after this instant pass.
        return lastModified >= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maxAgeDays);
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getMaxAgeDays() {
        return maxAgeDays;
    }

    public Processor getProcessor() {
        return processor;
    }

    @Override
    public String toString() {
        return pattern.pattern() + " (modified in the last " + maxAgeDays + " days)";
    }
}
