package com.torneno.healthcheck.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Processor for the login audit files. The rows pass through unchanged, decompressed when gzip,
 * under the same name. It is a processor of its own, not a NoOpDataProcessor, so that login
 * audit entries of the site logging zip also go through it.
 */
public class LoginAuditDataProcessor implements Processor {

    @Override
    public String getName(String fileName) {
        return fileName;
    }

    @Override
    public InputStream getInputStream(File file) throws IOException {
        InputStream fileStream = Files.newInputStream(file.toPath());
        try {
            return getInputStream(file.getPath(), fileStream);
        } catch (IOException | RuntimeException e) {
            fileStream.close();
            throw e;
        }
    }

    @Override
    public InputStream getInputStream(String sourcePath, InputStream inputStream) throws IOException {
        return FileReaderUtils.getUnzippedInputStream(inputStream, sourcePath);
    }
}
