// Stand-in for the host platform, not the host: the client of the site logging service. Its
// compression endpoint is done here, in process: it zips the files of the logs folder
// (standin.logs.dir, by default <AE home>/logs) that the JSON filter list selects.
package com.torneno.logging;

import com.torneno.jsonrpc.JSONObject;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class LoggingServiceClient {
    private static final Logger LOG = Logger.getLogger(LoggingServiceClient.class);
    public static final String NODE_NAME_SETTING = "standin.logging.node.name";
    /** Entries are named shared-logs/<node>/<path under the logs folder>. */
    public static final String ENTRY_PREFIX = "shared-logs";

    /** One filter of the request: a matching exclusion leaves a file out, else the first matching inclusion decides it. */
    static final class Filter {
        final boolean exclusion;
        final Pattern regex;
        final int maxAgeDays;

        Filter(boolean exclusion, Pattern regex, int maxAgeDays) {
            this.exclusion = exclusion;
            this.regex = regex;
            this.maxAgeDays = maxAgeDays;
        }
    }

    /**
     * @param path   a folder under the logs folder to compress, "" for the whole logs folder
     * @param filter {"filters": [{"filterType": "inclusion"|"exclusion", "regex": ..., "maxAgeDays": n}, ...]}
     * @return a zip stream of the selected files; the zip is held in a temporary file deleted on close
     */
    public InputStream callLoggingCompressionEndpoint(String path, JSONObject filter) throws IOException {
        List<Filter> filters = parseFilters(String.valueOf(filter));
        File logsDir = StandInLogs.getLogsDir();
        File root = path == null || path.isEmpty() ? logsDir : new File(logsDir, path);
        String node = ConfigurationFactory.getSetting(NODE_NAME_SETTING, "");
        if (node.isEmpty()) {
            node = localHostName();
        }

        Path zip = Files.createTempFile("logging-service-", ".zip");
        int count = 0;
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            if (root.isDirectory()) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root.toPath())) {
                    files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                }
                long now = System.currentTimeMillis();
                for (Path file : files) {
                    if (!selected(file.toFile(), filters, now)) {
                        continue;
                    }
                    String relative = logsDir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                    ZipEntry entry = new ZipEntry(ENTRY_PREFIX + "/" + node + "/" + relative);
                    FileTime modified = Files.getLastModifiedTime(file);
                    entry.setLastModifiedTime(modified);
                    zos.putNextEntry(entry);
                    Files.copy(file, zos);
                    zos.closeEntry();
                    count++;
                }
            }
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(zip);
            throw e;
        }
        LOG.info("Logging service compressed " + count + " file(s) of " + root);
        File zipFile = zip.toFile();
        return new FileInputStream(zipFile) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    Files.deleteIfExists(zipFile.toPath());
                }
            }
        };
    }

    static List<Filter> parseFilters(String json) throws IOException {
        JsonNode filtersNode = new ObjectMapper().readTree(json).path("filters");
        List<Filter> filters = new ArrayList<>();
        for (JsonNode node : filtersNode) {
            boolean exclusion = "exclusion".equalsIgnoreCase(node.path("filterType").asText());
            filters.add(new Filter(exclusion, Pattern.compile(node.path("regex").asText()), node.path("maxAgeDays").asInt(0)));
        }
        return filters;
    }

    /**
     * A matching exclusion leaves the file out wherever it stands; else the first inclusion whose regex
     * matches the absolute path (with / separators) decides; no match: left out.
     */
    static boolean selected(File file, List<Filter> filters, long now) {
        String absolute = file.getAbsolutePath().replace(File.separatorChar, '/');
        if (filters.stream().anyMatch(filter -> filter.exclusion && filter.regex.matcher(absolute).matches())) {
            return false;
        }
        for (Filter filter : filters) {
            if (filter.regex.matcher(absolute).matches()) {
                return file.lastModified() >= now - TimeUnit.DAYS.toMillis(filter.maxAgeDays);
            }
        }
        return false;
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }
}
