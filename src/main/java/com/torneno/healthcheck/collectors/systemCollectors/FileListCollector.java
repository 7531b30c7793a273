/*
 * Lists security-related files as rows in the hc-file-list CSV. Each row holds a type label, path,
 * absolute path, size, last-modified time and, for a few file names, a SHA-256 hash. collect first
 * walks the security folder under WEB-INF conf and labels its matches SPRING_CONF, then adds one
 * SEC_TOKEN row for the appian.sec file in the home conf folder if that file exists. The inner
 * visitor writes rows directly and shares collectCount and the cancelled flag with collect, so a
 * cancellation during the walk ends the run before the token row. setup must run first to open the
 * output and create the digest.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.collectors.AbstractCsvOutputCollector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FileListCollector extends AbstractCsvOutputCollector {

    private long collectCount;
    private static final String CONF_DIR = "conf";

    private static final Logger LOG = Logger.getLogger(FileListCollector.class);
    /**
     * Day, short month name, year, 24-hour time and a numeric zone offset such as +0000 or +0100.
     */
    private final static DateTimeFormatter DATE_OUTPUT_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss Z");
    private final static String FILENAME = "hc-file-list";
    static final String[] FIELDS = new String[]{"Type", "Canonical Path", "Absolute Path", "Size", "Last Modified", "Hash"};
    /**
     * Patterns must match the whole file name, so spring-security-web.xml is hashed but
     * spring-security.xml and my-appian.sec are not.
     */
    private static final List<Pattern> FILENAMES_TO_HASH = Arrays.asList(Pattern.compile("appian\\.sec"), Pattern.compile("spring-security-.+\\.xml"));

    private final HealthCheckService healthCheckService;
    /**
     * Reused for every hash; it stays null if SHA-256 is unavailable, and then every Hash cell is
     * left empty.
     */
    private MessageDigest md;
    /**
     * Set by the visitor when the service reports cancellation, and read by collect after the
     * walk.
     */
    private boolean cancelled = false;

    public FileListCollector(HealthCheckService healthCheckService) {
        this.healthCheckService = healthCheckService;
    }

    @Override
    public void setup(String outputDir) throws IOException {
        super.setup(outputDir, FILENAME,FIELDS);

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Unable to generate MessageDigest for SHA-256", e);
        }
    }

    @Override
    public CollectorStatus collect() throws IOException {
        collectCount = 0;
        // Reset so totals or a cancellation from an earlier run on this instance do not carry
        // over.
        cancelled = false;
        LOG.debug("Handling files");

        SuiteConfiguration suiteConfiguration = com.torneno.suite.cfg.ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
        String webInfPath = suiteConfiguration.getWebInfPath().toString();
        String confDirPath = suiteConfiguration.getAeHome().toPath().resolve("conf").toString();

        if(webInfPath != null) {
            // Walks WEB-INF/conf/security recursively; the *.* glob matches any file name that
            // contains a dot.
            handleDirectory(FileUtils.getFile(webInfPath, CONF_DIR, "security").toPath(), "SPRING_CONF", "*.*");
        }

        // A cancellation during the walk skips the token row, and the count reflects only the rows
        // already written.
        if(cancelled) {
            return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.CANCELLED).build();
        }

        if(confDirPath != null) {
            // The token file is listed on its own, without a directory walk, and only if it
            // exists.
            final Path appianSec = FileUtils.getFile(confDirPath, "appian.sec").toPath();
            if(Files.exists(appianSec)) {
                printRecord(handleListing("SEC_TOKEN", appianSec));
                collectCount += 1;
            }
        }

        return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    private void handleDirectory(Path dirPath, String type, String glob) throws IOException {
        final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);

        // A missing directory yields no rows instead of an exception from walkFileTree.
        if(!Files.exists(dirPath)) {
            return;
        }
        Files.walkFileTree(dirPath, new PathSimpleFileVisitor(matcher, type));
    }

    /**
     * Builds the six columns in FIELDS order; any value that cannot be read becomes an empty
     * string, so the row always has six cells.
     */
    private List<String> handleListing(String type, Path file) {
        LOG.debug("Handling file: " + file);

        final List<String> listing = Lists.newArrayListWithCapacity(6);

        listing.add(type);
        listing.add(file.toString());
        listing.add(file.toAbsolutePath().toString());

        try {
            // For a plain file this is just its size; for a directory it is the total of all files
            // beneath it.
            listing.add(String.valueOf(getPathSize(file)));
        } catch (IOException e) {
            listing.add("");
        }

        try {
            listing.add(formatTimestamp(Files.getLastModifiedTime(file).toMillis()));
        } catch (IOException e) {
            listing.add("");
        }

        // Only allow-listed names are hashed, and only when the digest exists; every other file
        // gets an empty Hash cell.
        if(md != null && requiresHash(file)) {
            try {
                listing.add(createHashHex(file));
            } catch (IOException e) {
                LOG.error("Unable to calculate hash for " + file, e);
                listing.add("");
            }
        } else {
            listing.add("");
        }

        return listing;
    }


    /**
     * A tree walk handles files and directories alike; entries that fail to be visited are logged
     * and add nothing to the total.
     */
    private static long getPathSize(final Path path) throws IOException {
        final AtomicLong size = new AtomicLong(0);
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                size.addAndGet(attrs.size());
                return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException ioe) {
                LOG.warn("Error visiting file", ioe);
                return FileVisitResult.CONTINUE;
            }
        });

        return size.get();
    }

    private boolean requiresHash(final Path path) {
        if(path != null) {
            final Path filenamePath = path.getFileName();
            if(filenamePath != null) {
                final String filename = filenamePath.toString();
                if(filename.length() != 0) {
                    for(final Pattern pattern : FILENAMES_TO_HASH) {
                        if(pattern.matcher(filename).matches()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private String formatTimestamp(final long millis) {
        final Instant i = Instant.ofEpochMilli(millis);
        // A fixed zone keeps timestamps the same whatever the server's default zone is.
        final ZonedDateTime z = ZonedDateTime.ofInstant(i, ZoneId.of("Europe/London"));

        return z.format(DATE_OUTPUT_FORMAT);
    }

    private String createHashHex(final Path filePath) throws IOException {
        // Reads the whole file into memory; digest() returns the result and also resets md, so the
        // next file starts from a clean state.
        md.update(Files.readAllBytes(filePath));
        byte[] digest = md.digest();

        // Uppercase hex: 64 characters for SHA-256's 32 bytes.
        return DatatypeConverter.printHexBinary(digest);
    }

    /**
     * Non-static inner class, so it can print rows and update collectCount and cancelled on the
     * enclosing collector.
     */
    private class PathSimpleFileVisitor extends SimpleFileVisitor<Path> {

        private final PathMatcher matcher;
        private final String type;

        PathSimpleFileVisitor(final PathMatcher matcher, final String type) {
            this.matcher = matcher;
            this.type = type;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                throws IOException {

            // The glob is matched against the file name alone, not the full path.
            if (!attrs.isDirectory() && matcher.matches(file.getFileName())) {
                printRecord(handleListing(type, file));
                collectCount += 1;
            }
            // Checked after every visited file, matched or not, so a cancellation ends the walk at
            // the next file.
            if (healthCheckService.isCancelled()) {
                cancelled = true;
                return FileVisitResult.TERMINATE;
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException ioe) {
            // Unreadable entries are logged and skipped, so one failure does not stop the listing.
            LOG.warn("Error visiting file", ioe);
            return FileVisitResult.CONTINUE;
        }
    }
}
