package com.torneno.healthcheck.collectors;

import com.torneno.healthcheck.service.HealthCheckService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for collectors that copy existing files into the output folder under fixed names. A source
 * that does not exist is skipped, and a copy left from an earlier run under its name is removed.
 */
public abstract class AbstractFileCopyCollector implements Collector {

    private static final Logger LOG = Logger.getLogger(AbstractFileCopyCollector.class);

    private final HealthCheckService healthCheckService;
    /**
     * Target name to source path, in the order added; a target added twice keeps the last source.
     */
    private final Map<String, String> files = new LinkedHashMap<>();
    private Path outputDir;

    protected AbstractFileCopyCollector(HealthCheckService healthCheckService) {
        this.healthCheckService = healthCheckService;
    }

    @Override
    public void setup(String outputPath) throws IOException {
        // Specs from an earlier run are dropped. collectFileSpecs adds them again on each collect.
        files.clear();
        outputDir = Paths.get(outputPath);
        Files.createDirectories(outputDir);
    }

    /**
     * Names the files to copy, through addFile.
     */
    public abstract void collectFileSpecs();

    protected void addFile(String baseDir, String relativePath, String targetName) {
        // For example, baseDir "/logs" and relativePath "a/b.log" give "/logs/a/b.log".
        addFile(Paths.get(baseDir, relativePath).toString(), targetName);
    }

    /**
     * A null sourcePath, for example when no candidate file was found, copies nothing and removes
     * an earlier copy.
     */
    protected void addFile(String sourcePath, String targetName) {
        // This only logs. The null is still stored so that collect deletes the target.
        if (sourcePath == null) {
            LOG.debug("No source file for " + targetName + ", skipping it");
        }
        files.put(targetName, sourcePath);
    }

    /**
     * Checks for cancellation before each file; the count is the number of files copied.
     */
    @Override
    public CollectorStatus collect() throws IOException {
        // outputDir is set only by setup, and teardown leaves it as it is.
        if (outputDir == null) {
            throw new IOException("setup must run before collect");
        }
        collectFileSpecs();
        long collectCount = 0;
        for (Map.Entry<String, String> file : files.entrySet()) {
            if (healthCheckService.isCancelled()) {
                return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.CANCELLED).build();
            }
            Path source = file.getValue() == null ? null : Paths.get(file.getValue());
            Path target = outputDir.resolve(file.getKey());
            // A directory at the source path is treated the same as a missing file.
            if (source != null && Files.isRegularFile(source)) {
                LOG.debug("Copying " + source + " to " + target);
                // Without REPLACE_EXISTING, a copy left from an earlier run would make this throw.
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                collectCount++;
            } else {
                LOG.debug("File " + source + " not found, skipping it");
                // Deleting the old copy keeps a stale file from an earlier run out of the output.
                // Deletions are not counted.
                Files.deleteIfExists(target);
            }
        }
        return CollectorStatus.builder().setCollectCount(collectCount).setStatus(CollectorStatus.Status.FINISHED).build();
    }

    @Override
    public void teardown() {
        files.clear();
    }
}
