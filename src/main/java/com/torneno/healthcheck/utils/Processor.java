package com.torneno.healthcheck.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Turns a collected file into what goes into the health check zip: the entry name and the
 * content. The caller closes the returned stream. By default the name and content are kept, gzip
 * content decompressed to match the entry name, which has lost its ".gz".
 */
public interface Processor {

    /**
     * The name to store the file under, given its name with any ".gz" already dropped.
     */
    default String getName(String fileName) {
        return fileName;
    }

    /**
     * The content to store for a file on disk.
     */
    default InputStream getInputStream(File file) throws IOException {
        // The stream is opened here and handed on, so from now on either the returned stream or
        // this method must close it.
        InputStream fileStream = Files.newInputStream(file.toPath());
        // If wrapping fails, the file stream is closed before the exception goes on, because no
        // caller will ever hold it.
        try {
            return getInputStream(file.getPath(), fileStream);
        } catch (IOException | RuntimeException e) {
            fileStream.close();
            throw e;
        }
    }

    /**
     * The content to store for a stream read from sourcePath, for example an entry of a zip. The
     * returned stream may read from inputStream, which stays the caller's to close.
     */
    default InputStream getInputStream(String sourcePath, InputStream inputStream) throws IOException {
        // Both getInputStream defaults end in this call, so overriding only this method also
        // changes what files on disk produce.
        return FileReaderUtils.getUnzippedInputStream(inputStream, sourcePath);
    }
}
