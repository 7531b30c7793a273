package com.torneno.healthcheck.utils;

/**
 * Keeps a file's name and content (gzip content decompressed), as every Processor does by default.
 */
public class NoOpDataProcessor implements Processor {
}
