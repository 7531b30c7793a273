package com.torneno.healthcheck.utils;

/**
 * Processor for the login audit files. The rows pass through unchanged, decompressed when gzip,
 * under the same name. It is a processor of its own, not a NoOpDataProcessor, so that login
 * audit entries of the site logging zip also go through it.
 */
public class LoginAuditDataProcessor implements Processor {
}
