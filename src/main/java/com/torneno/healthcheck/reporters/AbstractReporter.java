/*
 * Gathers one CSV row of timing, memory and collector-count values per run, appends it to a file
 * named by the subclass under the given directory, and feeds per-collector metrics. Values live in
 * a map keyed by DataPoint display names, so headers and rows come from whichever data points are
 * filled. The call order is start, setStart, the setters, then setEnd, which writes the row, and
 * finally end to close the file; start must come before setStart and setEnd because both read the
 * runtime it assigns.
 */
package com.torneno.healthcheck.reporters;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.healthcheck.collectors.Collector;
import com.torneno.healthcheck.collectors.CollectorStatus;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public abstract class AbstractReporter {
  private static final Logger LOG = Logger.getLogger(AbstractReporter.class);
  /**
   * Used both to write the start and end times and to parse the start back in setEndTime, so the
   * two sides must share this pattern.
   */
  public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS Z");
  /**
   * Values as strings keyed by DataPoint display name; cleared by start, so each row holds only
   * what was set since then.
   */
  private Map<String, String> data;
  private final String outputPath;
  private BufferedWriter bufferedWriter;
  private CSVPrinter logWriter;
  private boolean isCreated;
  private Runtime runtime;
  private final String version = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAppianVersion();

  AbstractReporter(String outputPath) {
    data = new HashMap<String, String>();
    LOG.info("Appian Health Check data collection v" + version);
    this.outputPath = outputPath;
    this.isCreated = false;
  }

  public abstract String getOutputFilename();


  /**
   * Stores the value's String.valueOf text, e.g. false becomes "false" and 1500L becomes "1500";
   * recordCollectorMetrics later parses these texts back.
   */
  private void addDataPoint(DataPoint dataPoint, Object value) {
    data.put(dataPoint.getDisplayName(),String.valueOf(value));
  }

  private void addDataPoint(DataPoint dataPoint, String value) {
    data.put(dataPoint.getDisplayName(),value);
  }

  private String getDataPoint(DataPoint dataPoint) {
    return data.get(dataPoint.getDisplayName());
  }

  private String formatDate(ZonedDateTime dateTime) {
    return dateTime.format(DATE_FORMAT);
  }

  private ZonedDateTime parseDate(String text) {
    return ZonedDateTime.parse(text, DATE_FORMAT);
  }

  // Initialization logic for all collector runs
  public void start() {
    runtime = Runtime.getRuntime();
    // Clears the previous run's values, then sets the version, which every row carries; the writer
    // stays open across runs.
    data.clear();
    this.setVersion();
  }

  /**
   * Starts all appropriate logs for this monitoring
   */
  public void setStart() {
    setStartTime(ZonedDateTime.now());
    setHeapSizeStart(runtime.freeMemory());
  }

  private void create() {
    try {
      // The header lists the data points filled at the moment of the first setEnd, in enum order.
      String[] header = DataPoint.getDisplayNamesInUse(data);

      // getName strips any directory part, so the file always lands directly under outputPath.
      String filename = FilenameUtils.getName(getOutputFilename());
      Path path = FileSystems.getDefault().getPath(outputPath, filename);

      // An existing file is appended to without a header, so the header written when the file was
      // first created stays the only one.
      if (Files.exists(path)) {
        bufferedWriter = Files.newBufferedWriter(path, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
        logWriter = new CSVPrinter(bufferedWriter, CSVFormat.DEFAULT.withEscape('\\').withQuoteMode(QuoteMode.NONE));
      } else {
        bufferedWriter = Files.newBufferedWriter(path);
        logWriter = new CSVPrinter(bufferedWriter, CSVFormat.DEFAULT.withHeader(header).withEscape('\\').withQuoteMode(QuoteMode.NONE));
      }
      // Left false on failure, so the next setEnd tries create again; until then rows are dropped.
      isCreated = true;
    } catch (Exception e) {
      LOG.error("Unable to write to log file " + getOutputFilename(), e);
    }
  }

  private void printResults() {
    // The header is recomputed from the current data, so each row holds only the filled values in
    // enum order and lines up with the file header only when the same data points are set as when
    // that header was written.
    String[] header = DataPoint.getDisplayNamesInUse(data);


    List<String> newRow = new ArrayList<String>();
    for (int i = 0; i < header.length; i++) {
      String eachHeader = header[i];
      newRow.add(data.get(eachHeader));
    }
    try {
      logWriter.printRecord(newRow);
      LOG.info("Output has been written to " + getOutputFilename());
    } catch (IOException e) {
      LOG.error("Unable to print new row in log file " + getOutputFilename(), e);
    }
  }


  /**
   * Ends all appropriate logs for this monitoring
   */
  public void setEnd() {
    setEndTime();
    setHeapSizeEnd(runtime.freeMemory());
    try {
      if (!isCreated) {
        this.create();
        // create logs and swallows its own errors, so isCreated is checked again and the row is
        // skipped if the file still could not be opened.
        if (!isCreated) {
          return;
        }
      }

      printResults();
      // Flushing after each row keeps the file current even though the writer stays open until
      // end.
      logWriter.flush();
    } catch (IOException e) {
      LOG.error("Unable to flush log file " + getOutputFilename(), e);
    }
  }

  public void end() {
    try {
      // Nothing to close when no row was ever written or the file could not be opened.
      if (isCreated) {
        logWriter.close();
      }
    } catch (IOException e) {
      LOG.error("Unable to close log file " + getOutputFilename(), e);
    }
  }

  public void setCollectorName(String name) {
    addDataPoint(DataPoint.FIELD_COLLECTORNAME, name);
  }

  private void setStartTime(ZonedDateTime startTime) {
    addDataPoint(DataPoint.FIELD_START, formatDate(startTime));

    LOG.info("Appian Health Check data collection initiated at " + formatDate(startTime));
  }

  private void setEndTime() {
    setEndTime(ZonedDateTime.now());
  }

  private void setEndTime(ZonedDateTime endTime) {
    addDataPoint(DataPoint.FIELD_END, formatDate(endTime));
    // The start time is parsed back from its millisecond-precision text, so the total is whole
    // milliseconds; e.g. a start at second 00.250 and an end at second 01.000 gives 750.
    ZonedDateTime startTime = parseDate(getDataPoint(DataPoint.FIELD_START));
    if (null != startTime) {
      addDataPoint(DataPoint.FIELD_TOTALTIME, Duration.between(startTime, endTime).toMillis());
    }

    LOG.info("Appian Health Check data collection completed at " + formatDate(endTime));
  }

  public void setNumCollectors(int numCollectors) {
    addDataPoint(DataPoint.FIELD_NUMCOLLECTORS, numCollectors);

    LOG.info(numCollectors + " collectors available");
  }

  public void setNumCollectorsRun(int numCollectorsRun) {
    addDataPoint(DataPoint.FIELD_NUMCOLLECTORSRUN, numCollectorsRun);

    LOG.info(numCollectorsRun + " collectors were run");
  }

  public void setProblemsEncountered(boolean problemsEncountered) {
    addDataPoint(DataPoint.FIELD_PROBLEMS, problemsEncountered);
  }

  private void setVersion() {
    addDataPoint(DataPoint.FIELD_VERSION, version);
  }

  protected void setHeapSizeStart(long heapSize) {
    addDataPoint(DataPoint.FIELD_HEAP_SIZE_START, heapSize);

    LOG.info("Used Memory (Start): " + heapSize + " Bytes");
  }

  protected void setHeapSizeEnd(long heapSize) {
    addDataPoint(DataPoint.FIELD_HEAP_SIZE_END, heapSize);

    LOG.info("Used Memory (End): " + heapSize + " Bytes");
  }

  public enum DataPoint {
    FIELD_START       ("Start Time"),
    FIELD_END         ("End Time"),
    FIELD_TOTALTIME   ("Total Time (ms)"),
    FIELD_VERSION     ("Version #"),
    FIELD_NUMCOLLECTORS("# of Collectors"),
    FIELD_NUMCOLLECTORSRUN("# of Collectors Run"),
    FIELD_COLLECTORNAME("Collector Name"),
    FIELD_PROBLEMS    ("Problems Encountered"),
    FIELD_HEAP_SIZE_START ("Heap Size (Start)"),
    FIELD_HEAP_SIZE_END ("Heap Size (End)");

    private final String displayName;

    private DataPoint(String displayName) {
      this.displayName = displayName;
    }

    public String getDisplayName() {
      return displayName;
    }

    /**
     * Returns the display names whose value in data is non-null, in enum declaration order; e.g.
     * with only start, end and version set it gives Start Time, End Time, Version #.
     */
    public static String[] getDisplayNamesInUse(Map<String, String> data) {
      DataPoint[] points = DataPoint.values();
      ArrayList<String> displayNames = new ArrayList<String>();

      for (int i = 0; i < points.length; i++) {
        DataPoint point = points[i];
        if (null != data.get(point.getDisplayName())) {
          displayNames.add(point.getDisplayName());
        }
      }

      return displayNames.toArray(new String[displayNames.size()]);
    }
  }

  // At the end of collector's run, record timing data and log/instrument the data as metrics
  public void recordCollectorMetrics(Collector collector, CollectorStatus collectorStatus) {
    if (collectorStatus == null || collector == null) {
      LOG.warn("Received null parameters. Skipping logging metrics for collectors.");
      return;
    }

    // Metric names are prefix plus collector key plus suffix, e.g. key x gives
    // adminConsole.healthCheck.performance.collectors.x.itemsHandled.
    final String keyPrefix = "adminConsole.healthCheck.performance.collectors.";
    String key = collector.getKey();

    // totalTimeMS
    if (data.containsKey(DataPoint.FIELD_TOTALTIME.getDisplayName())) {
       ProductMetricsAggregatedDataCollector.recordData(
          keyPrefix + key + ".totalTimeMS",
          Long.parseLong(data.get(DataPoint.FIELD_TOTALTIME.getDisplayName())));
    }

    // itemsHandled
    ProductMetricsAggregatedDataCollector.recordData(
        keyPrefix + key + ".itemsHandled",
        collectorStatus.getCollectCount());

    // canceled
    if (collectorStatus.getStatus() == CollectorStatus.Status.CANCELLED) {
      ProductMetricsAggregatedDataCollector.recordData(
          keyPrefix + key + ".canceled", 1L);
    } else if (data.containsKey(DataPoint.FIELD_PROBLEMS.getDisplayName())) {
      // success || failed
      if (data.get(DataPoint.FIELD_PROBLEMS.getDisplayName()).equals("false")) {
        ProductMetricsAggregatedDataCollector.recordData(
            keyPrefix + key + ".success", 1L);
      } else {
        ProductMetricsAggregatedDataCollector.recordData(
            keyPrefix + key + ".failed", 1L);
      }
    }


  }
}
