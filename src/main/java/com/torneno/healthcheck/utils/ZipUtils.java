package com.torneno.healthcheck.utils;

import com.torneno.jsonrpc.JSONArray;
import com.torneno.jsonrpc.JSONObject;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.util.StreamUtils;

/**
 * Utility that builds health check zips: it picks files with the ordered matcher list, skips
 * blocked folders and passes some files through a processor that can rewrite content and entry
 * name.
 */
public class ZipUtils {
  private static final Logger LOG = Logger.getLogger(ZipUtils.class);
  /**
   * File.separator is used as a regex. On Windows the backslash must be escaped as "\\\\",
   * otherwise the pattern would not compile.
   */
  private static final Pattern fileSeparatorPattern = Pattern.compile(
      File.separatorChar == '\\' ? "\\\\" : File.separator);

  /**
   * Two attempts means one retry after a missing-file exception.
   */
  private final int MAX_ATTEMPTS = 2;

  private static final Set<String> FOLDER_BLOCK_LIST =
      ImmutableSet.of("service-manager", "search-server", "internal", "rdbms");

  /**
   * Order matters because only the first matching entry decides a file, through getFirstMatcher.
   * An exclusion must come before any broader inclusion it narrows. For example, checkEngine.log
   * is excluded while checkEngine-1.log still reaches the inclusion below it.
   */
  private static final List<FileMatcher> matchers = Arrays.asList(
      new ExclusionFileMatcher(".*/.*\\.tar.gz.*"),
      new ExclusionFileMatcher(".*/.*\\.zip"),
      new ExclusionFileMatcher(".*/.*\\.7z"),
      new ExclusionFileMatcher(".*/.*\\.rar"),
      new FileMatcher(".*/app-server-ajp-monitor\\.log", 60),
      new ExclusionFileMatcher(".*/checkEngine\\.log"),
      new FileMatcher(".*/checkEngine.*\\.log.*", 60),
      new FileMatcher(".*/audit/api_key\\.csv.*", 5),
      new FileMatcher(".*/audit/news_usage\\.csv.*", 90),
      new FileMatcher(".*/audit/records_usage\\.csv.*", 30),
      new FileMatcher(".*/audit/sites_usage\\.csv.*", 30),
      new FileMatcher(".*/audit/types_outdated_refs\\.csv.*", 90),
      new FileMatcher(".*/data-metrics/actions\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/admin_branding\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/admin_console\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/admin_permission\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/api_key\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/app_market_plugins_usage\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/astm-script-usage\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/cloud_db_audit_metrics\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/cloud_db_metrics\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/connected_systems\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/content\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/data_source_pool\\.csv.*", 60),
      new FileMatcher(".*/data-metrics/data_sources\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/data-server\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/decisions\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/design_guidance_by_finding\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/design_guidance_by_object_type\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/design_guidance\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/design_object_versions\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/devops_infrastructure\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/disk_usage\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/engine_disk_usage\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/engine_system\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/expression_rule_test_cases\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/file_extension_blocking\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/groups\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/health_check\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/hs-gateway\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/integrations\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/locales\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/mariadb-incompatibility-metrics\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/models\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/mysql_disk_usage\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/mysql8_upgrade_checks_v8_0_15\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/news\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/patches\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/plugins\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/primary_keys\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/process\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/push_notifications\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/query_node_mariadb_incompatibility\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/quick_apps\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/records\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/rules\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/search_server_cluster\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/search_server\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/sites\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/ssl_certificates\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/system\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/tempo_reports\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/typeface\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/types_outdated_refs_summary\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/types\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/users\\.csv.*", 365),
      new FileMatcher(".*/data-metrics/web_apis\\.csv.*", 365),
      new FileMatcher(".*/db_.*\\.log.*", 7),
      new FileMatcher(".*/design_errors\\.csv.*", 60),
      new FileMatcher(".*/health-check/hc-appian_log4j\\.properties.*", 5),
      new FileMatcher(".*/health-check/hc-appian-info\\.properties.*", 5),
      new FileMatcher(".*/health-check/hc-appian-topology\\.xml.*", 5),
      new FileMatcher(".*/health-check/hc-application-objects\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-applications\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-archived-process-config\\.xml.*", 5),
      new FileMatcher(".*/health-check/hc-build\\.info.*", 5),
      new FileMatcher(".*/health-check/hc-collectors\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-custom\\.properties.*", 5),
      new FileMatcher(".*/health-check/hc-data-collection\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-data-sources\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-data-store-entities\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-data-stores\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-data-types\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-document-folders\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-file-list\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-groups\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-partitions\\.xml.*", 5),
      new FileMatcher(".*/health-check/hc-plugin-apis\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-plugins\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-connections\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-model-folders\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-model-sizing\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-models\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-nodes\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-process-tasks\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-record-type-dashboards\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-record-type-related-actions\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-record-types\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-rule-folders\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-rules\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-sites\\.csv.*", 5),
      new FileMatcher(".*/health-check/hc-systeminfo\\.properties.*", 5),
      new FileMatcher(".*/health-check/hc-tempo-reports\\.csv.*", 5),
      new FileMatcher(".*/login-audit.*\\.csv.*", 365, new LoginAuditDataProcessor()),
      new FileMatcher(".*/logout-audit.*\\.csv.*", 60),
      new FileMatcher(".*/perflogs/ampcharts_request_details\\.csv.*", 30),
      new FileMatcher(".*/perflogs/cst_plugin_timing\\.csv.*", 30),
      new FileMatcher(".*/perflogs/data_store_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/data_store_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/design_object_diffs_details\\.csv.*", 30),
      new FileMatcher(".*/perflogs/engine_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/engine_call_.*\\.csv.*", 60),
      new FileMatcher(".*/perflogs/execute_stored_procedure_trace\\.csv.*", 30),
      new FileMatcher(".*/perflogs/expressions_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/expressions_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/integration_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/integration_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/offline_summary\\.csv.*", 30),
      new FileMatcher(".*/perflogs/perf_monitor_db_.*\\.csv", 30),
      new FileMatcher(".*/perflogs/plugin_functions_running_during_high_system_memory\\.csv.*", 60),
      new FileMatcher(".*/perflogs/plugin_functions_slow\\.csv.*", 30),
      new FileMatcher(".*/perflogs/portals/portal_usage\\.csv.*", 7),
      new FileMatcher(".*/perflogs/product_metrics_details\\.csv.*", 30),
      new FileMatcher(".*/perflogs/push_notification_summary\\.csv.*", 30),
      new FileMatcher(".*/perflogs/query_record_type_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/query_record_type_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/record_operations_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/record_operations_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/reporting_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/reporting_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/rest_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/rest_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/sail_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/sail_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/smart_services_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/smart_services_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/stored_procedures_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/stored_procedures_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/top_models_by_time_PX.*\\.csv.*", 30),
      new FileMatcher(".*/perflogs/web_api_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/web_api_summary\\.csv.*", 60),
      new FileMatcher(".*/perflogs/work_poller_details\\.csv.*", 60),
      new FileMatcher(".*/perflogs/work_poller_summary\\.csv.*", 60),
      new FileMatcher(".*/tomcat.*-access.log.*", 90, new AccessLogAggregatedDataProcessor()),
      new FileMatcher(".*/tomcat.*-access.aggregated.*", 90, new AccessLogAggregatedDataProcessor())
  );

  /**
   * Matchers that carry a custom processor, i.e. all matchers whose processor is not a
   * NoOpDataProcessor.
   */
  private static final List<FileMatcher> matchersWithProcessor = ZipUtils.matchers.stream().filter(
          fileMatcher -> !(fileMatcher.getProcessor() instanceof NoOpDataProcessor))
      .collect(Collectors.toList());

  @VisibleForTesting
  Set<String> fileNameSet = new HashSet<>();

  protected static final String FILTER_TYPE = "filterType";
  protected static final String EXCLUSION = "exclusion";
  protected static final String INCLUSION = "inclusion";
  protected static final String REGEX = "regex";
  protected static final String MAX_AGE_DAYS = "maxAgeDays";

  private static final String FILTERS = "filters";
  // Cached file filter, built lazily from the matchers and the folder block list.
  private static JSONObject jsonFileRequest;

  /**
   * Returns the file filter for the Site Logging Service, containing a list of filters with:
   * "filterType": "exclusion|inclusion": String - type of the FileFilter
   * "regex": String - filter pattern
   * "maxAgeDays": int - oldest file to return
   *
   * @return JSONObject to send to the Site Logging Service's FileFilter
   */
  public JSONObject getSiteLoggingServiceFileFilter() {
    // The filter is built once from the static matchers and cached in a static field, so every
    // instance returns the same object after the first call.
    if (jsonFileRequest == null) {
      jsonFileRequest = generateZipJson(matchers);
    }
    return jsonFileRequest;
  }

  /**
   * Adds a folder to the output zip stream
   *
   * @param srcFolder - source folder
   * @param zos       - zip stream to output to
   * @param path      - relative path of the folder
   * @return true if completed successfully
   * @throws Exception - Any error in zipping the folder
   */
  public boolean addFolder(String srcFolder, ZipOutputStream zos, String path) throws Exception {
    LOG.debug("Adding folder: " + srcFolder);
    File folder = FileSystems.getDefault().getPath(srcFolder).toFile();
    if (folder.canRead()) {
      // Blocked folder names are skipped along with their whole subtree, unless the folder is
      // named "health-check".
      if (isBlockedFolder(folder) && !folder.getName().equals("health-check")) {
        return false;
      }
      // list() returns null on an I/O error or when the path is not a directory. The folder still
      // reports success and adds nothing.
      String[] fileList = folder.list();
      // Entries directly under "logs" or "health-check" keep the parent path without that folder's name
      if (fileList != null) {
        for (String fileName : fileList) {
          // A "health-check" folder directly under "logs" is not walked from here.
          if (!(folder.getName().equals("logs") && fileName.equals("health-check"))) {
            if (folder.getName().equals("logs") || folder.getName().equals("health-check")) {
              this.addFileToZip(srcFolder + File.separator + fileName, zos, path);
            } else {
              this.addFileToZip(
                  srcFolder + File.separator + fileName, zos,
                  path + File.separator + folder.getName());
            }
          }
        }
      }
      // Returns true even if individual files were skipped or unreadable.
      return true;
    } else {
      LOG.debug("Unable to read folder: " + folder);
      return false;
    }
  }


  /**
   * Adds a single file (or, for a directory, its contents) to the zip stream
   *
   * @param srcFile - the file to compress
   * @param zos     - zip stream to output to
   * @param path    - relative path of the file inside the zip
   * @throws Exception - any error in zipping
   */
  public void addFileToZip(String srcFile, ZipOutputStream zos, String path) throws Exception {
    File file = FileSystems.getDefault().getPath(srcFile).toFile();
    String fileName = "";
    if (file.isDirectory()) {
      this.addFolder(srcFile, zos, path);
    } else {
      if (file.canRead()) {
        // add file to zipped output with a retry loop in the case of a missing file exception
        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
          try {
            FileMatcher fm = this.accept(file);
            if (fm != null) {
              Processor processor = fm.getProcessor();
              fileName = this.zipEntryName(path, file.getName(), Optional.of(processor));
              // Duplicate names are checked after ".gz" is dropped and the processor has renamed
              // the file. So "server.log" and "server.log.gz" in one folder map to the same entry,
              // and whichever is added first wins. The set lives on the instance and spans every
              // call on it.
              if (fileNameSet.contains(fileName)) {
                LOG.warn(fileName + " already added to health check");
                // The duplicate is skipped without writing anything to the zip.
                return;
              }
              fileNameSet.add(fileName);
              ZipEntry entry = new ZipEntry(fileName);
              entry.setTime(file.lastModified());

              // The entry is opened only on the first attempt. If a later attempt runs, its bytes
              // are written into the entry the first attempt already opened, so no second entry
              // with the same name is started.
              if (i == 0) {
                zos.putNextEntry(entry);
              }
              try (InputStream fileInputStream = processor.getInputStream(file)) {
                IOUtils.copyLarge(fileInputStream, zos);
              }
            }
            // Also ends the loop when no matcher accepted the file, so a skipped file is never
            // retried.
            break;
          } catch (FileNotFoundException | NoSuchFileException exception) {
            LOG.warn("Received an exception when adding file " + file + " to zip" + exception.getLocalizedMessage());
            // Frees the name so the retry can claim it again; after the last attempt it stays, as
            // the entry is already in the zip. If the failure came before a name was built,
            // fileName is still "" and this removal does nothing.
            if (i + 1 == MAX_ATTEMPTS) {
              LOG.warn("After retrying, still unable to find file: " + file + ". Skipping over that file and "
                  + "leaving it blank.");
            } else {
              fileNameSet.remove(fileName);
            }
          }
        }
      } else {
        // Unreadable files are left out without raising an error.
        LOG.debug("Unable to read file: " + file);
      }
    }
  }

  /**
   * Uses only the matchers whose processor is not a NoOpDataProcessor, so entries matching plain
   * inclusion rules are copied like unmatched ones, decompressed when gzip.
   */
  public void addFileInputStreamToZip(InputStream is, ZipOutputStream zos) throws IOException {
    addFileInputStreamToZip(is, zos, matchersWithProcessor);
  }

  /**
   * Copies the entries of a zipped input stream into the output zip, running entries that match
   * a matcher with a custom processor (such as the access.log files) through that processor.
   *
   * The processor gets a non-closing view of the zip input stream, so closing the processor's
   * stream does not close the zip input stream.
   *
   * @param is InputStream to transfer from
   * @param zos ZipOutputStream to transfer to
   * @param matchersWithProcessor List of matchers to use (allows us to work with testable list rather than global list)
   */
  @VisibleForTesting
  void addFileInputStreamToZip(InputStream is, ZipOutputStream zos, List<FileMatcher> matchersWithProcessor)
      throws IOException {
    LOG.debug("Beginning to process InputStream");
    Set<String> processedFiles = new HashSet<>();
    // Closing zis here also closes the caller's stream is.
    try (ZipInputStream zis = new ZipInputStream(is)) {
      ZipEntry entry;

      // No file filters / exclusions are applied to the entries of the input stream.
      while ((entry = zis.getNextEntry()) != null) {
        // The first matcher in the given list whose pattern matches the entry's full in-zip name
        // supplies the processor. With no match, the entry is copied (decompressed when gzip) with
        // ".gz" dropped from its name.
        Optional<Processor> customProcessor = getMatchingCustomProcessorForFile(entry, matchersWithProcessor);
        String outputFilename = zipEntryName(
            FilenameUtils.getPathNoEndSeparator(entry.getName()),
            FilenameUtils.getName(entry.getName()),
            customProcessor
        );

        // Checked before putNextEntry, so a later entry with the same output name is skipped
        // completely and only the first copy is kept.
        if (processedFiles.contains(outputFilename)) {
          LOG.debug("Found duplicate file name, only including first");
          continue;
        }

        ZipEntry outputEntry = new ZipEntry(outputFilename);
        // Keeps the source entry's timestamp rather than the time of copying.
        outputEntry.setLastModifiedTime(entry.getLastModifiedTime());
        zos.putNextEntry(outputEntry);
        if (customProcessor.isPresent()) {
          // The processor gets a non-closing view, so closing its stream does not close zis. The
          // loop can then keep calling getNextEntry.
          InputStream nonClosingZipInputStream = StreamUtils.nonClosing(zis);
          try (InputStream inputStream = customProcessor.get().getInputStream(outputFilename, nonClosingZipInputStream)) {
            IOUtils.copyLarge(inputStream, zos);
          }
        } else {
          try (InputStream inputStream = FileReaderUtils.getUnzippedInputStream(StreamUtils.nonClosing(zis), outputFilename)) {
            IOUtils.copyLarge(inputStream, zos);
          }
        }

        processedFiles.add(outputFilename);
      }
    }
    LOG.debug("Done writing the InputStream to a zip file.");
  }

  private static Optional<Processor> getMatchingCustomProcessorForFile(ZipEntry entry, List<FileMatcher> matchersWithProcessor) {
    Optional<Processor> matchingProcessor = matchersWithProcessor.stream().filter(
        fileMatcher -> fileMatcher.matches(entry.getName())
    ).map(FileMatcher::getProcessor).findFirst();

    return matchingProcessor;
  }

  /**
   * Finds the first matcher for the file and checks whether that matcher accepts the file's
   * last-modified time.
   *
   * @param file File to check
   * @return the accepting matcher, or null if the file should be skipped
   */
  public FileMatcher accept(File file) {
    boolean matched = false;
    boolean accepted = false;
    String matchedBy = "";

    Optional<FileMatcher> optionalFileMatcher = getFirstMatcher(file);

    if (optionalFileMatcher.isPresent()) {
      FileMatcher matcher = optionalFileMatcher.get();
      // The file is checked again against the same matcher that getFirstMatcher already selected
      // by matches(file).
      if (matcher.matches(file)) {
        matchedBy = matcher.toString();
        matched = true;
        // Only the first matching matcher is consulted. If it rejects the file's last-modified
        // time, no later matcher gets a chance, and the file is skipped.
        accepted = matcher.accept(file.lastModified());
        if (accepted) {
          if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("matched: %b, accepted: %b, file: %s, lastModified: %d, matchedBy: %s", matched, accepted, file.toString(),
                file.lastModified(), matchedBy));
          }
          return matcher;
        }
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("skipping: %s, lastModified: %d", file.toString(), file.lastModified()));
    }

    return null;

  }

  public Optional<FileMatcher> getFirstMatcher(File file) {
    return matchers.stream().filter(matcher -> matcher.matches(file)).findFirst();
  }

  private String zipEntryName(String path, String filename, Optional<Processor> processor) {
    // The ".gz" suffix is dropped before the processor renames the file. For example, path "logs"
    // and "server.log.gz" with no processor give "logs" joined to "server.log", using the platform
    // separator that FilenameUtils.concat applies.
    boolean gZipped = filename.endsWith(".gz");
    String zipEntryFileName = gZipped ? FilenameUtils.removeExtension(filename) : filename;
    if (processor.isPresent()) {
      zipEntryFileName = processor.get().getName(zipEntryFileName);
    }
    return FilenameUtils.concat(path, zipEntryFileName);
  }

  @VisibleForTesting
  static boolean isBlockedFolder(File folder) {
    return FOLDER_BLOCK_LIST.contains(folder.getName());
  }

  public static Optional<String> getBlockedFolder(String path) {
    if (path == null) {
      return Optional.empty();
    }
    // For "a/rdbms/b" the parts are "a", "rdbms" and "b", and "rdbms" is returned. An empty path
    // splits to a single empty part and yields empty through the filter.
    String[] foldersInPath = fileSeparatorPattern.split(path);
    // Only a path made of separators alone, such as "/", splits to zero parts, because trailing
    // empty strings are dropped.
    if (foldersInPath.length == 0) {
      return Optional.empty();
    }
    // Only whole path segments are compared, so "rdbms-backup" does not count as blocked.
    return Arrays.stream(foldersInPath)
        .filter(FOLDER_BLOCK_LIST::contains)
        .findFirst();
  }

  /**
   * Generates a JSONObject containing the array of List of FileMatchers in {"filters"} variable.
   * It also creates a series of filters that filter out any folder name containing a blocked folder.
   *
   * @param matchers: List of FileMatchers to convert to the JSON Array
   * @return JSONObject containing list of FileMatchers
   */
  @VisibleForTesting
  protected static JSONObject generateZipJson(List<FileMatcher> matchers) {
    JSONObject json = new JSONObject();
    JSONArray filters = new JSONArray();
    json.put(FILTERS, filters);

    for (FileMatcher fileMatcher : matchers) {
      JSONObject fileMatcherJson = new JSONObject();

      // Only the ExclusionFileMatcher type marks a filter as an exclusion. Every other matcher,
      // including ones that have a processor, is sent as an inclusion.
      if (fileMatcher instanceof ExclusionFileMatcher) {
        fileMatcherJson.put(FILTER_TYPE, EXCLUSION);
      } else {
        fileMatcherJson.put(FILTER_TYPE, INCLUSION);
      }

      fileMatcherJson.put(REGEX, fileMatcher.getPattern().toString());
      fileMatcherJson.put(MAX_AGE_DAYS, fileMatcher.getMaxAgeDays());
      filters.put(fileMatcherJson);
    }

    // Blocked-folder exclusions are appended after all matcher filters, so they come last in the
    // array.
    List<JSONObject> blockedFolderFilters = generateBlockedFolderFilters(FOLDER_BLOCK_LIST);
    blockedFolderFilters.stream().forEach(filters::put);

    return json;
  }

  /**
   * Generates a list of filters to exclude from the final zip based on the folder block list.
   *
   * @param blockedFolders Set of blocked folder names
   * @return List of Filter JSON objects to exclude folders
   */
  protected static List<JSONObject> generateBlockedFolderFilters(Set<String> blockedFolders) {
    List<JSONObject> blockedFolderFilters = new ArrayList<>();
    for (String folder : blockedFolders) {
      JSONObject fileMatcherJson = new JSONObject();
      fileMatcherJson.put(FILTER_TYPE, EXCLUSION);
      // These exclusion filters carry a maxAgeDays of 0.
      fileMatcherJson.put(MAX_AGE_DAYS, 0);
      fileMatcherJson.put(REGEX, generateRegexForBlockedFolders(folder));
      blockedFolderFilters.add(fileMatcherJson);
    }

    return blockedFolderFilters;
  }

  private static String generateRegexForBlockedFolders(String folder) {
    return ".*/" + folder + "/.*";
  }

  @VisibleForTesting
  protected static Set<String> getFolderBlockList() {
    return FOLDER_BLOCK_LIST;
  }
}
