package com.torneno.healthcheck.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Helpers for reading collected files.
 */
public final class FileReaderUtils {

    /**
     * The two bytes every gzip stream starts with.
     */
    private static final int GZIP_MAGIC_FIRST = 0x1f;
    private static final int GZIP_MAGIC_SECOND = 0x8b;

    private FileReaderUtils() {}

    /**
     * Returns a stream of the uncompressed content: a gzip stream when the content is gzip, else
     * the content as is. The content decides, not the name, because on the site logging path the
     * name has already lost its ".gz". Closing the result closes inputStream.
     *
     * @param inputStream the content, read from its current position
     * @param path where the content came from, used only in error messages
     */
    public static InputStream getUnzippedInputStream(InputStream inputStream, String path) throws IOException {
        // mark and reset need a stream that supports marking, so others are wrapped.
        InputStream in = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
        // A read limit of 2 covers the two bytes read before reset.
        in.mark(2);
        byte[] head = in.readNBytes(2);
        in.reset();
        // Bytes are signed, so 0x8b reads as -117 without the mask. Input shorter than two bytes
        // is returned as plain content.
        if (head.length == 2 && (head[0] & 0xff) == GZIP_MAGIC_FIRST && (head[1] & 0xff) == GZIP_MAGIC_SECOND) {
            try {
                // The constructor reads the gzip header at once, so a corrupt header fails here,
                // and the message names the path.
                return new GZIPInputStream(in);
            } catch (IOException e) {
                throw new IOException("Unable to read the gzip content of " + path, e);
            }
        }
        return in;
    }
}
