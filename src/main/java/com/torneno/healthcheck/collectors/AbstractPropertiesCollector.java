package com.torneno.healthcheck.collectors;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base for collectors that write key/value pairs to fileName.properties. A key added twice keeps
 * its last value; keys are written in the order they were first added.
 */
public abstract class AbstractPropertiesCollector implements Collector {

    static final String PROPERTIES_EXTENSION = ".properties";

    private final Map<String, String> properties = new LinkedHashMap<>();
    private Path outputFile;

    protected void setup(String outputPath, String fileName) throws IOException {
        // Pairs from an earlier run are dropped. collectProperties adds them again on each
        // collect.
        properties.clear();
        outputFile = Paths.get(outputPath, fileName + PROPERTIES_EXTENSION);
    }

    /**
     * Adds the pairs to write, through addKeyValue.
     */
    public abstract void collectProperties();

    /**
     * A null value is written as the text "null".
     */
    protected void addKeyValue(String key, Object value) {
        properties.put(key, String.valueOf(value));
    }

    @Override
    public CollectorStatus collect() throws IOException {
        if (outputFile == null) {
            throw new IOException("setup must run before collect");
        }
        collectProperties();
        // The output folder is created here if it does not exist yet.
        Path parent = outputFile.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The file is truncated, and try-with-resources closes it even if a write fails, so a
        // failed run leaves a partial file.
        try (BufferedWriter writer = Files.newBufferedWriter(outputFile, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                writer.write(escape(entry.getKey(), true));
                writer.write('=');
                writer.write(escape(entry.getValue(), false));
                writer.newLine();
            }
        }
        // The count is the number of distinct keys, not the number of addKeyValue calls.
        return CollectorStatus.builder().setCollectCount(properties.size()).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    @Override
    public void teardown() {
        properties.clear();
    }

    /**
     * Escapes as java.util.Properties does when storing, so the file loads back to the same pairs:
     * for example "a=b" becomes "a\=b" in a key, and a line break becomes "\n".
     */
    private static String escape(String text, boolean isKey) {
        // The extra capacity leaves room for a few escapes, and the builder grows past it when
        // needed.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case ' ':
                    // Spaces matter in a key everywhere, in a value only at the start.
                    sb.append(isKey || i == 0 ? "\\ " : " ");
                    break;
                // These are escaped in keys and in values alike. Properties reads each escaped
                // form back as the plain character.
                case '=':
                case ':':
                case '#':
                case '!':
                    sb.append('\\').append(c);
                    break;
                // Any other character, including non-ASCII, is written as it is, in UTF-8. The
                // file loads back only through a UTF-8 reader.
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
