package com.torneno.healthcheck.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a collected file into what goes into the health check zip: the entry name and the
 * content. The caller closes the returned stream.
 */
public interface Processor {

    /**
     * The name to store the file under, given its name with any ".gz" already dropped.
     */
    String getName(String fileName);

    /**
     * The content to store for a file on disk.
     */
    InputStream getInputStream(File file) throws IOException;

    /**
     * The content to store for a stream read from sourcePath, for example an entry of a zip. The
     * returned stream may read from inputStream, which stays the caller's to close.
     */
    InputStream getInputStream(String sourcePath, InputStream inputStream) throws IOException;
}
