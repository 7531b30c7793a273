// Stand-in for the host platform, not the host: the part of the host's log4j configuration that
// sends the data-metrics loggers to CSV files under the logs folder (standin.logs.dir). Like a
// log4j configuration file, it names each logger, its file and its layout class. A logger that
// already has appenders (configured by a test or by hand) is left alone; the stand-in's own appender
// is replaced when the logs folder has changed (a new AE home). The level is set only when the logger
// has none, from standin.metrics.log.level (default INFO).
package com.torneno.common.monitoring;

import com.torneno.logging.StandInLogs;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public final class DataMetricsLogConfigurator {
    public static final String LEVEL_SETTING = "standin.metrics.log.level";

    /** logger name -> { file under the logs folder, layout class } */
    private static final Map<String, String[]> LOGS = new LinkedHashMap<>();

    static {
        LOGS.put("com.appian.data-metrics.health-check-metrics",
            new String[] {"data-metrics/health_check.csv", "com.torneno.healthcheck.monitoring.HealthCheckMetrics$Layout"});
    }

    private DataMetricsLogConfigurator() {
    }

    /** Configures every data-metrics logger that has no appender yet. */
    public static synchronized void configure() {
        for (Map.Entry<String, String[]> log : LOGS.entrySet()) {
            Logger logger = Logger.getLogger(log.getKey());
            File file = new File(StandInLogs.getLogsDir(), log.getValue()[0]);
            FileAppender own = (FileAppender) logger.getAppender("standin-" + log.getKey());
            if (own != null && !file.getPath().equals(own.getFile())) {
                logger.removeAppender(own);
                own.close();
            }
            if (logger.getAllAppenders().hasMoreElements()) {
                continue;
            }
            Layout layout = newLayout(log.getValue()[1]);
            if (layout == null) {
                continue;
            }
            if (logger.getLevel() == null) {
                logger.setLevel(Level.toLevel(ConfigurationFactory.getSetting(LEVEL_SETTING, "INFO"), Level.INFO));
            }
            logger.setAdditivity(false);
            CsvFileAppender appender = new CsvFileAppender(file.getPath());
            appender.setName("standin-" + log.getKey());
            appender.setLayout(layout);
            logger.addAppender(appender);
        }
    }

    private static Layout newLayout(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(className, true, loader != null ? loader : DataMetricsLogConfigurator.class.getClassLoader());
            return (Layout) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            Logger.getLogger(DataMetricsLogConfigurator.class).warn("No layout " + className + ": " + e);
            return null;
        }
    }

    /**
     * A file appender that opens its file only when the first event arrives and writes the layout's
     * header only into an empty file, so appending to an existing log keeps one header line.
     */
    static final class CsvFileAppender extends FileAppender {
        CsvFileAppender(String fileName) {
            setFile(fileName);
            setAppend(true);
        }

        @Override
        public void activateOptions() {
            // opened on the first event
        }

        @Override
        public void append(LoggingEvent event) {
            if (qw == null) {
                try {
                    File file = new File(getFile());
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    setFile(getFile(), true, getBufferedIO(), getBufferSize());
                } catch (IOException e) {
                    errorHandler.error("Could not open " + getFile(), e, 0);
                    return;
                }
            }
            super.append(event);
        }

        @Override
        protected void writeHeader() {
            if (new File(getFile()).length() == 0) {
                super.writeHeader();
            }
        }
    }
}
