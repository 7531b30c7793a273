/*
 * Collects the string constants the health check notifiers in this package use to build emails.
 * Most are message keys formed by appending a suffix to one shared prefix; the rest are literal
 * values such as an HTML content type, a web API path and documentation link keys. The class is
 * package-private and has a private constructor, so only code in this package reads these values
 * and nothing creates an instance.
 */
package com.torneno.healthcheck.notifications;

/**
 * Keys for the health check notification email messages.
 */
final class HealthCheckNotificationConstants {
  /*** Key namespace */
  private static final String KEY_NAMESPACE = "info.adminConsole.healthCheckNotification.email.";

  /** Community text body key */
  static final String COMMUNITY_TEXT = KEY_NAMESPACE + "body." + "community";

  /** Content type for emails */
  static final String TEXT_HTML_CONTENT_TYPE = "text/html;charset=utf-8";

  /** Email subject keys */
  static final String SUBJECT_DATA_REVIEW_KEY = KEY_NAMESPACE + "subject.dataReview";
  /**
   * Subject keys are the shared prefix plus "subject." and a suffix, so editing KEY_NAMESPACE
   * renames every key at once and the bundle entries must change with it.
   */
  static final String SUBJECT_REPORT_READY = KEY_NAMESPACE + "subject.reportReady";
  static final String SUBJECT_HC_ZIP_AVAILABLE = KEY_NAMESPACE + "subject.healthCheckZipAvailable";
  static final String SUBJECT_HC_ERROR = KEY_NAMESPACE + "subject.healthCheckEncounteredError";

  /** Email body keys */
  static final String BODY_RUN_STARTED = KEY_NAMESPACE + "body.runStarted";
  static final String BODY_INITIATED_BY = KEY_NAMESPACE + "body.initiatedBy";
  static final String BODY_ENV = KEY_NAMESPACE + "body.environment";
  static final String BODY_HERE = KEY_NAMESPACE + "body.detail.moreInfo.click.link";
  static final String BODY_DETAIL_DATA_REVIEW = KEY_NAMESPACE + "body.dataReview";
  static final String BODY_DETAIL_ERROR = KEY_NAMESPACE + "body.healthCheckEncounteredError";

  /** Forums URL */
  static final String COMMUNITY_URL = "https://community.example/p/health-check";

  /** Analysis completed keys */
  static final String HEALTH_CHECK_DOCUMENTATION = KEY_NAMESPACE + "body.healthCheckDocumentation";
  static final String ZIP_AVAILABLE = KEY_NAMESPACE + "body.healthCheckZipAvailable";

  /** Analysis report completed keys */
  static final String BODY_DETAIL_NOTE = KEY_NAMESPACE + "body.detail.note";
  static final String BODY_REPORT_READY_WITH_ATTACHMENT = KEY_NAMESPACE + "body.reportReadyWithAttachment";
  static final String REPORT_READY_WITHOUT_ATTACHMENT = KEY_NAMESPACE + "body.reportReadyWithoutAttachment";
  static final String BODY_ATTACHMENT_NAME_PREFIX = KEY_NAMESPACE + "body.attachmentNamePrefix";
  /**
   * ADMIN and the path below are literals that do not carry the shared prefix.
   */
  static final String ADMIN = "admin@";
  static final String INTERNAL_WEBAPI_DOWNLOAD_DATA_COLLECTION = "/internal/webapi/downloadDataCollection";

  static final String APPIAN = "Examplesoft";
  /**
   * These two keys use their own "links.docs" prefix rather than KEY_NAMESPACE.
   */
  static final String HELP_DOC_HEALTH_CHECK_REPORT = "links.docs.systemrules.healthCheck.report";
  static final String HELP_DOC_HEALTH_CHECK = "links.docs.systemrules.healthCheck";


  private HealthCheckNotificationConstants() {
  }
}
