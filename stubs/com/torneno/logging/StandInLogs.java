// Stand-in for the host platform, not the host: where the stand-in's logs folder is (setting
// standin.logs.dir, by default <AE home>/logs) and a helper that appends a line to a file there.
package com.torneno.logging;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public final class StandInLogs {
    public static final String LOGS_DIR_SETTING = "standin.logs.dir";

    private StandInLogs() {
    }

    public static File getLogsDir() {
        String dir = ConfigurationFactory.getSetting(LOGS_DIR_SETTING, "");
        return dir.isEmpty() ? new File(AeHome.getAeHome(), "logs") : new File(dir).getAbsoluteFile();
    }

    /** Appends the line (and a line separator) to the file of that relative name in the logs folder. */
    public static synchronized File appendLine(String relativeName, String line) {
        File file = new File(getLogsDir(), relativeName);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }
}
