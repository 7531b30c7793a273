package com.torneno.healthcheck.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Keeps a file's name and content. Gzip content is decompressed, to match the entry name, which
 * has lost its ".gz".
 */
public class NoOpDataProcessor implements Processor {

    @Override
    public String getName(String fileName) {
        return fileName;
    }

    @Override
    public InputStream getInputStream(File file) throws IOException {
        InputStream fileStream = Files.newInputStream(file.toPath());
        try {
            return FileReaderUtils.getUnzippedInputStream(fileStream, file.getPath());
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
