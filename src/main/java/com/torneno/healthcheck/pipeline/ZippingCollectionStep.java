/*
 * Packs the collected health check data and server logs into one zip, stores it as a content
 * document, and records the zip's size as a metric. execute prepares the run, calls
 * zipHealthCheckCollection, and turns any exception into a logged error, a handled zip error code
 * and a false result. zipHealthCheckCollection writes through the upload stream from
 * getHealthCheckContentOutputStream, which also sets the inherited dataCollectionZipDocumentId.
 * The size lookup after the zip is closed depends on that field. The files chosen depend on
 * whether the site logging service is used, whether a non-empty shared logs directory exists, or
 * neither.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.healthcheck.utils.DataCollectionUtils;
import com.torneno.healthcheck.utils.EnvironmentUtils;
import com.torneno.healthcheck.utils.ZipUtils;
import com.torneno.jsonrpc.JSONObject;
import com.torneno.logging.LoggingServiceClient;
import com.torneno.security.user.User;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.cfg.ConfigurationLoader;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Implement zipping collection step
 */
public class ZippingCollectionStep extends PipelineStep {

  private static final Logger LOG =  Logger.getLogger(ZippingCollectionStep.class);
  /**
   * Public suffix of the metric key recorded after zipping, giving
   * "adminConsole.healthCheck.performance.dataCollection.zipSizeMB".
   */
  public static final String ZIP_SIZE_MB = "zipSizeMB";
  private final LegacyServiceProvider legacyServiceProvider;
  private static final String FILE_EXTENSION = "zip";
  private static final String SHARED_LOGS = "shared-logs";
  private static final String HEALTH_CHECK_DATA_DIRECTORY = "hc-data";
  private final HealthCheckErrorHandler healthCheckErrorHandler;

  public ZippingCollectionStep(HealthCheckService healthCheckService, LegacyServiceProvider legacyServiceProvider, HealthCheckErrorHandler healthCheckErrorHandler) {
    super(healthCheckService);
    this.legacyServiceProvider = legacyServiceProvider;
    this.healthCheckErrorHandler = healthCheckErrorHandler;
  }

  @Override
  public boolean execute(User currentUser) {
    // Runs outside the try, so a failure while setting up the run propagates to the caller instead
    // of becoming a false result.
    setUpHealthCheckForExecution(currentUser);
    try {
      zipHealthCheckCollection();
      return true;
    } catch (Exception e) {
      // The catch takes every exception from zipping, so callers of execute only see true or false
      // from that work; the message is fetched only for the log line.
      final String errorMessage = healthCheckErrorHandler.getErrorMessageWithCode(ErrorCode.HEALTH_CHECK_ZIP_ERROR);
      LOG.error("Error generating Health Check data collection zip file: " + errorMessage, e);
      healthCheckErrorHandler.handleError(ErrorCode.HEALTH_CHECK_ZIP_ERROR);
      return false;
    }
  }

  @Override
  protected HealthCheck.Step getStep() {
    return HealthCheck.Step.ZIPPING_COLLECTION;
  }

  /**
   * 1. Creates output stream to new data collection zip document.
   * 2. Add all relevant files to zip.
   * 3. Write output stream to Health Check document.
   * 4. Record the size of the resulting zip.
   *
   * @throws Exception
   */
  private void zipHealthCheckCollection() throws Exception {
    ZipUtils zip = new ZipUtils();

    // Closing the zip stream finishes the archive and closes the wrapped upload stream, so the
    // document size is read only after this block ends.
    try (ZipOutputStream zos = new ZipOutputStream(getHealthCheckContentOutputStream())) {
      if (EnvironmentUtils.useSiteLoggingService()) {
        // Make call to zip endpoint
        JSONObject json = zip.getSiteLoggingServiceFileFilter();
        LoggingServiceClient loggingServiceClient = new LoggingServiceClient();
        // The stream returned by the logging service is copied into the zip and closed before the
        // local health check data is added.
        try (InputStream is = loggingServiceClient.callLoggingCompressionEndpoint("", json)) {
          zip.addFileInputStreamToZip(is, zos);
        }
        // Gets current Health Check Data
        zip.addFolder(outputPath, zos, SHARED_LOGS + File.separator + HEALTH_CHECK_DATA_DIRECTORY);
      } else if (EnvironmentUtils.hasSharedLogs() && !EnvironmentUtils.isSharedLogsDirEmpty()) {
        String sharedLogsDirPath = EnvironmentUtils.getSharedLogsDirPath();
        File folder = FileSystems.getDefault().getPath(sharedLogsDirPath).toFile();
        // File.list returns null when the path is not a readable directory, which the null check
        // below treats as having no nodes.
        String[] nodes = folder.list();
        // Makes the inherited outputPath be added once only, under the first node's name. With
        // nodes [a, b], outputPath gets target path shared-logs/a, and both node directories are
        // added with target path shared-logs.
        boolean hcFilesAdded = false;
        if (nodes != null) {
          for (String node : nodes) {
            if (!hcFilesAdded) {
              zip.addFolder(outputPath, zos, SHARED_LOGS + File.separator + node);
              hcFilesAdded = true;
            }
            // Each entry in the shared logs directory is treated as a node folder and added whole.
            zip.addFolder(sharedLogsDirPath + File.separator + node, zos, SHARED_LOGS);
          }
        }
      } else {
        // With no logging service and no shared logs, the site name derived from the configured
        // host becomes the folder name inside the zip.
        String siteName = DataCollectionUtils.getSiteName(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getHostAndPort().getHost());
        String path = SHARED_LOGS + File.separator + siteName;
        // The server log folder and the health check data share the same target path,
        // shared-logs/<siteName>.
        zip.addFolder(ConfigurationLoader.getConfiguration().getAeLogs(), zos, path);
        zip.addFolder(outputPath, zos, path);
      }
      zos.flush();
    }
    // Retrieve zip file sizeMB
    Document healthCheckZip = legacyServiceProvider.getExtendedContentService().getVersion(dataCollectionZipDocumentId, ContentConstants.VERSION_CURRENT);
    // The cast applies before the division, so integer division truncates: 2560 KB records 2 MB,
    // and any zip under 1024 KB records 0.
    ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.dataCollection." + ZIP_SIZE_MB, (long)healthCheckZip.getSizeInKB()/1024);
  }

  /**
   * Gets doc ID of reference data collection zip or creates new one, and returns its ContentUploadOutputStream
   * @return ContentUploadOutputStream of the reference doc ID with the new content vers
   */
  ContentUploadOutputStream getHealthCheckContentOutputStream() throws AppianException {
    // The fixed UUID must match the one set in constructHealthCheckDocument; the id is stored in
    // the inherited field that zipHealthCheckCollection reads afterwards.
    dataCollectionZipDocumentId = legacyServiceProvider.getExtendedContentService()
        .getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA");
    // A null id means no document with that UUID exists yet, so one is created with this run's zip
    // as its first content.
    if (dataCollectionZipDocumentId == null) {
      LOG.debug("Data collection document has never been created, creating it now");
      Document healthCheckZip = constructHealthCheckDocument();
      try {
        ContentUploadOutputStream cos = legacyServiceProvider.getExtendedContentService().uploadDocument(healthCheckZip, ContentConstants.UNIQUE_NONE);
        // Looked up again after the upload so the field holds the new document's id for the later
        // size lookup.
        dataCollectionZipDocumentId = legacyServiceProvider.getExtendedContentService()
            .getIdByUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA");
        return cos;
      } catch (StorageLimitException | PrivilegeException | InsufficientNameUniquenessException | DuplicateUuidException | InvalidContentException e) {
        LOG.error("Encountered an error creating the Document to hold the Health Check data package");
        // Wraps each of the five content failures in the exception type this method declares, so
        // callers handle one type.
        throw new AppianException(e);
      }
    } else {
      try {
        // When the document exists, the same id is reused and its content overwritten, so repeated
        // runs do not create more documents.
        return legacyServiceProvider.getExtendedContentService().overwriteDocument(dataCollectionZipDocumentId);
      } catch (PrivilegeException | InvalidContentException | FileNotFoundException e) {
        LOG.error("Failed to get an output stream for overwriting the health check document");
        throw new AppianException(e);
      }
    }
  }

  /**
   * Constructs health check document
   */
  static Document constructHealthCheckDocument() {
    // Created in the knowledge root with the zip extension.
    Document healthCheckZip = new Document(ContentConstants.KNOWLEDGE_ROOT, "Health Check Data Collection", FILE_EXTENSION);
    healthCheckZip.setDescription("The data collection package" +
        "produced by running Appian Health Check");
    healthCheckZip.setSecurity(1);
    healthCheckZip.removeSecurity(14);
    healthCheckZip.setVisibility(4);
    // The same UUID that getHealthCheckContentOutputStream looks up to find this document on later
    // runs.
    healthCheckZip.setUuid("SYSTEM_DOCUMENT_HEALTH_CHECK_DATA");
    return healthCheckZip;
  }

  @Override
  ErrorCode getGenericErrorCode() {
    // The error code this step reports as its generic error.
    return ErrorCode.ZIPPING_COLLECTION_GENERAL_ERROR;
  }
}
