/*
 * Builds and sends the HTML emails for a health check run: data review, error, zip ready and
 * report ready. Each public send method composes a body from localized resource strings, opened by
 * a shared header of start time, initiator and environment, then hands it to sendEmail, which
 * picks the sender address, wraps the body as an HTML page and calls the mail library. Data
 * review, error and zip emails go to active system administrators. Report emails go to the health
 * check viewer group and either attach the report or, for reports of 10 MB or more, link to the
 * news post instead. Checked content and mail failures are logged rather than thrown.
 */
package com.torneno.healthcheck.notifications;

import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.mail.Mail;
import com.torneno.ap2.mail.MailHandlerConfiguration;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.CustomBrandingConfiguration;
import com.torneno.suiteapi.cfg.ConfigurationLoader;
import com.torneno.suiteapi.common.Result;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserBase;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.AddressException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class HealthCheckEmailNotifier extends HealthCheckNotifier {

  private static final Logger LOG = Logger.getLogger(HealthCheckEmailNotifier.class);
  /**
   * Starts every failure message from sendEmail and is followed by the caller's step label, e.g.
   * "Health check zip available notification email failed...".
   */
  public static final String HEALTH_CHECK_LOG_PREFIX = "Health check ";

  /**
   * Supplies the ContentService that downloads the report document before the attach-or-link
   * decision.
   */
  private final LegacyServiceProvider legacyServiceProvider;

  /**
   * Used here to find active system administrators; the same instance is also handed to the
   * superclass.
   */
  private final ExtendedUserService extendedUserService;

  /**
   * Reads the members of the health check viewer group, who receive the report emails.
   */
  private final GroupService groupService;

  /**
   * Supplies the site's primary locale, which is used for every resource string.
   */
  private final SiteLocaleSettingsProvider siteLocaleSettingsProvider;

  /**
   * Supplies the site name; when it is blank, getEnvName falls back to a fixed default.
   */
  private final CustomBrandingConfiguration customBrandingConfiguration;

  /**
   * Turns documentation keys into URLs for the help links in the email bodies.
   */
  private final DocumentLinkProvider documentLinkProvider;

  public HealthCheckEmailNotifier(LegacyServiceProvider legacyServiceProvider, GroupService groupService,
      ExtendedUserService extendedUserService, SiteLocaleSettingsProvider siteLocaleSettingsProvider, CustomBrandingConfiguration customBrandingConfiguration,
      DocumentLinkProvider documentLinkProvider) {
    super(extendedUserService);
    this.legacyServiceProvider = legacyServiceProvider;
    this.groupService = groupService;
    this.extendedUserService = extendedUserService;
    this.siteLocaleSettingsProvider = siteLocaleSettingsProvider;
    this.customBrandingConfiguration = customBrandingConfiguration;
    this.documentLinkProvider = documentLinkProvider;
  }

  /**
   * Sent to system administrators with no attachment, so both attachment arguments are null; the
   * step label only shows up in failure logs.
   */
  public void sendEmailDataReview(HealthCheck healthCheck) {
    String body = getEmailBodyForDataReview(healthCheck);

    sendEmail(getSysAdminsEmailAddresses(),
        getResourceString("info.adminConsole.healthCheckNotification.email.subject.dataReview"),
        body, null, "data review", null, healthCheck);
  }

  /**
   * The header comes first, then the data review message. It gets the admin console link, the bold
   * note label and the help link in that order, and the resource message depends on that order.
   */
  @VisibleForTesting
  String getEmailBodyForDataReview(HealthCheck healthCheck) {
    String note = getResourceString("info.adminConsole.healthCheckNotification.email.body.detail.note");
    String noteString = "<b>" + note + " </b>";

    String learnMoreHereString = getResourceString("info.adminConsole.healthCheckNotification.email.body.detail.moreInfo.click.link");
    String here = getHelpDocLink("links.docs.systemrules.healthCheck", learnMoreHereString);
    String bodyDetail = getResourceString("info.adminConsole.healthCheckNotification.email.body.dataReview",
        adminConsoleWithLink(), noteString, here);
    return getBodyTopSection(healthCheck) + bodyDetail;
  }

  /**
   * Same recipients and shape as the data review email, but with the error subject and step label.
   */
  public void sendEmailError(HealthCheck healthCheck) {
    String body = getEmailBodyForError(healthCheck);
    sendEmail(getSysAdminsEmailAddresses(),
        getResourceString("info.adminConsole.healthCheckNotification.email.subject.healthCheckEncounteredError"),
        body, null, "encountered error", null, healthCheck);
  }

  /**
   * The header plus the error message, which gets the admin console link and then the help link.
   */
  @VisibleForTesting
  String getEmailBodyForError(HealthCheck healthCheck) {

    String learnMoreHereString = getResourceString("info.adminConsole.healthCheckNotification.email.body.detail.moreInfo.click.link");
    String learnMoreString = getHelpDocLink("links.docs.systemrules.healthCheck", learnMoreHereString);

    String bodyDetail = getResourceString("info.adminConsole.healthCheckNotification.email.body.healthCheckEncounteredError",
        adminConsoleWithLink(), learnMoreString);

    return getBodyTopSection(healthCheck) + bodyDetail;
  }

  /**
   * Downloads the current version of the report and decides by size whether to attach it. Sizes
   * arrive in KB, so 5120 KB is 5.0 MB and is attached, while 10240 KB is exactly 10.0 MB and
   * falls to the variant that links to newsFeedLink.
   */
  public void sendEmailReportAvailable(HealthCheck healthCheck, String newsFeedLink) {
    long docId = healthCheck.getReportDoc();
    ContentService contentService = legacyServiceProvider.getContentService();

    try {
      // Only the first element of the returned document array is used.
      Document doc = contentService.download(docId, ContentConstants.VERSION_CURRENT, Boolean.FALSE)[0];
      double sizeMB = (double) doc.getSizeInKB() / 1024d;
      if (sizeMB < 10) {
        // The attachment path comes from a read-only file view of the downloaded document.
        sendEmailReportAvailableWithAttachment(healthCheck, doc.accessAsReadOnlyFile().getAbsolutePath());
      } else {
        sendEmailReportAvailableWithoutAttachment(healthCheck, newsFeedLink);
      }
    } catch (InvalidContentException e) {
      LOG.error("Invalid content item is referenced getting the health check report");
    } catch (InvalidVersionException e) {
      LOG.error("Invalid content version is referenced getting the health check report");
    } catch (PrivilegeException e) {
      LOG.error("Did not have permission to get the health check report document");
    } catch (AppianStorageException e) {
      // This is the only branch here that logs the stack trace.
      LOG.error("Unable to access the file from disk", e);
    }
  }

  /**
   * Zip-ready email, sent to system administrators.
   */
  public void sendEmailZipAvailable(HealthCheck healthCheck) {
    String body = getEmailZipAvailableBody(healthCheck);

    sendEmail(getSysAdminsEmailAddresses(),
        getResourceString("info.adminConsole.healthCheckNotification.email.subject.healthCheckZipAvailable"),
        body, null, "zip available", null, healthCheck);
  }

  /**
   * The body carries four links: the data collection download endpoint under the base URI with the
   * "learn more" label, the community page, the report documentation and the admin console. They
   * are passed to the message in that order.
   */
  @VisibleForTesting
  String getEmailZipAvailableBody(HealthCheck healthCheck) {
    String zipUrl = getBaseUri() + "/internal/webapi/downloadDataCollection";
    String learnMoreString = getResourceString("info.adminConsole.healthCheckNotification.email.body.detail.moreInfo.click.link");
    String here = getResourceWithLink(zipUrl, learnMoreString);
    String communityLink = "https://community.appian.com/p/health-check";
    String fromTheCommunity = getResourceString("info.adminConsole.healthCheckNotification.email.body.community");
    String fromSupport = getResourceWithLink(communityLink, fromTheCommunity);

    String healthCheckDocumentation = getResourceString("info.adminConsole.healthCheckNotification.email.body.healthCheckDocumentation");
    String healthCheckDocLink = getHelpDocLink("links.docs.systemrules.healthCheck.report", healthCheckDocumentation);

    String bodyDetail = getResourceString("info.adminConsole.healthCheckNotification.email.body.healthCheckZipAvailable", here, fromSupport, healthCheckDocLink,
        adminConsoleWithLink());

    return getBodyTopSection(healthCheck) + bodyDetail;
  }

  /**
   * attachmentLocation and attachmentName are null for every email except the report with
   * attachment; step only labels the log lines.
   */
  private void sendEmail(String recipientAddresses, String subject, String body, String attachmentLocation, String step, String attachmentName,
      HealthCheck healthCheck) {
    // Send mail with this class's classloader as the thread's context classloader, restored after
    ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

    MailHandlerConfiguration config = ConfigurationFactory.getConfiguration(MailHandlerConfiguration.class);
    // With the legacy sender flag set, the sender is "admin@" plus the run's server name.
    // Otherwise it is the configured notification sender, with that same address as its default.
    String senderAddress = config.useLegacyHealthCheckEmailSender() ? getEmailSenderName(healthCheck)
        : config.getNotificationSenderAddressWithDefault(getEmailSenderName(healthCheck));

    try {
      // The site name from getEnvName is passed along with the sender address, and the body is
      // sent as UTF-8 HTML after sanitizeBody wraps it.
      Mail.sendMailWithAttachment(senderAddress, getEnvName(), recipientAddresses, subject, "text/html;charset=utf-8", sanitizeBody(body), attachmentLocation,
          attachmentName);
    } catch (AddressException e) {
      LOG.error(HEALTH_CHECK_LOG_PREFIX + step + " notification email failed. Recipient address was not valid.");
    } catch (IOException e) {
      LOG.error(HEALTH_CHECK_LOG_PREFIX + step + " notification email failed. An error occurred retrieving the mail properties file.");
    } catch (MessagingException e) {
      LOG.error(HEALTH_CHECK_LOG_PREFIX + step + "  notification email failed. An error occurred sending the mail.");
    } finally {
      // Runs whether the send succeeds or throws, so the thread gets its previous context
      // classloader back.
      Thread.currentThread().setContextClassLoader(previousClassLoader);
    }
  }

  /**
   * The body is built before the recipient lookup. If no viewer has an email address, or the group
   * lookup failed, an error is logged and nothing is sent.
   */
  private void sendEmailReportAvailableWithAttachment(HealthCheck healthCheck, String attachmentLocation) {
    String body = getEmailReportWithAttachmentBody(healthCheck);
    String healthCheckViewersEmailAddresses = getHealthCheckViewersEmailAddresses();
    if (Strings.isNullOrEmpty(healthCheckViewersEmailAddresses)) {
      LOG.error("No email recipients found when sending notification emails for health check");
      return;
    }

    sendEmail(healthCheckViewersEmailAddresses,
        getResourceString("info.adminConsole.healthCheckNotification.email.subject.reportReady"),
        body,
        attachmentLocation,
        "report available with attachment",
        getAttachmentName(healthCheck),
        healthCheck
    );
  }

  /**
   * The header plus the report-ready text, which gets the report documentation link and then the
   * admin console link.
   */
  @VisibleForTesting
  String getEmailReportWithAttachmentBody(HealthCheck healthCheck) {

    String healthCheckDocumentation = getResourceString("info.adminConsole.healthCheckNotification.email.body.healthCheckDocumentation");
    String healthCheckDocLink = getHelpDocLink("links.docs.systemrules.healthCheck.report", healthCheckDocumentation);

    String bodyDetail = getResourceString("info.adminConsole.healthCheckNotification.email.body.reportReadyWithAttachment", healthCheckDocLink,
        adminConsoleWithLink());

    return getBodyTopSection(healthCheck) + bodyDetail;
  }

  /**
   * Uses the same recipient rule as the attachment variant, but attaches no file; the body links
   * to the news post instead.
   */
  private void sendEmailReportAvailableWithoutAttachment(HealthCheck healthCheck, String newsFeedLink) {
    String body = getEmailReportAvailableWithoutAttachment(healthCheck, newsFeedLink);
    String healthCheckViewersEmailAddresses = getHealthCheckViewersEmailAddresses();
    if (Strings.isNullOrEmpty(healthCheckViewersEmailAddresses)) {
      LOG.error("No email recipients found when sending notification emails for health check");
      return;
    }
    sendEmail(healthCheckViewersEmailAddresses,
        getResourceString("info.adminConsole.healthCheckNotification.email.subject.reportReady"),
        body,
        null,
        "report available without attachment",
        null,
        healthCheck);
  }

  /**
   * newsFeedLink becomes an anchor labelled with the "learn more" text, followed by the admin
   * console link.
   */
  @VisibleForTesting
  String getEmailReportAvailableWithoutAttachment(HealthCheck healthCheck, String newsFeedLink) {
    String learnMoreHereString = getResourceString("info.adminConsole.healthCheckNotification.email.body.detail.moreInfo.click.link");
    String newsFeedString = getResourceWithLink(newsFeedLink, learnMoreHereString);
    String detail = getResourceString("info.adminConsole.healthCheckNotification.email.body.reportReadyWithoutAttachment",
        newsFeedString, adminConsoleWithLink());

    return getBodyTopSection(healthCheck) + detail;
  }

  /**
   * The attachment name is the localized prefix, a space, the run's end date as yyyy-MM-dd, then
   * ".xlsx". A new SimpleDateFormat is made per call and formats in the JVM's default time zone.
   */
  private String getAttachmentName(HealthCheck healthCheck) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String analysisEndDate = simpleDateFormat.format(new Date(healthCheck.getEndTs()));
    return getResourceString("info.adminConsole.healthCheckNotification.email.body.attachmentNamePrefix") + " " + analysisEndDate + ".xlsx";
  }

  /**
   * Shared header of every body: three bold labels (run started, initiated by, environment), each
   * followed by its value and separated by <br>. An empty paragraph then spaces it from the detail
   * text.
   */
  private String getBodyTopSection(HealthCheck healthCheck) {
    return "<b>" + getResourceString("info.adminConsole.healthCheckNotification.email.body.runStarted") + "</b> " + getRunStartedDate(healthCheck) +
        "<br><b>" + getResourceString("info.adminConsole.healthCheckNotification.email.body.initiatedBy") + "</b> " +
        getInitiatedBy(healthCheck) + "<br><b>" + getResourceString("info.adminConsole.healthCheckNotification.email.body.environment")
        + "</b> " + getEnvironment(healthCheck) + "<p></p>";
  }

  /**
   * Builds a bare anchor: link and value are inserted as given, without escaping and without
   * quotes around the href.
   */
  private String getResourceWithLink(String link, String value) {
    return "<a href=" + link + ">" + value + "</a>";
  }

  /**
   * Resolves the documentation key through documentLinkProvider, then wraps the resulting URL in
   * an anchor with the given label.
   */
  private String getHelpDocLink(String link, String value) {
    return getResourceWithLink(documentLinkProvider.getHelpDocLink(link), value);
  }

  /**
   * Every string comes from the health-check resource bundle in the site's primary locale; any
   * extra arguments are passed on with the key.
   */
  private String getResourceString(String subjectKey, Object... value) {
    return ResourceFromBundleAppianInternal.getInternationalizedValue(
        "text.java.com.torneno.core.health-check.resources",
        subjectKey,
        siteLocaleSettingsProvider.get().getPrimaryLocale(),
        value);
  }

  /**
   * The environment line is the site name followed by the run's server name in parentheses, linked
   * to the base URI.
   */
  @VisibleForTesting
  String getEnvironment(HealthCheck healthCheck) {
    return getEnvName() + " (<a href=" + getBaseUri() + ">" + healthCheck.getServerName() + "</a>)";
  }

  /**
   * Used for both the body header and the mail call; a null or empty site name gives the fixed
   * default.
   */
  private String getEnvName() {
    String siteName = customBrandingConfiguration.getSitename();
    if (Strings.isNullOrEmpty(siteName)) {
      siteName = "Appian";
    }
    return siteName;
  }

  /**
   * Formats in the JVM's default time zone, like the attachment date.
   */
  private String getRunStartedDate(HealthCheck healthCheck) {
    // 12-hour time with its marker, so 3 PM prints as "03:00 PM".
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
    return simpleDateFormat.format(new Date(healthCheck.getStartTs()));
  }

  /**
   * Scheduled runs show the literal "System", which is not localized; manual runs show the running
   * user's name from the inherited buildUserDisplayName.
   */
  private String getInitiatedBy(HealthCheck healthCheck) {
    return healthCheck.getIsScheduled() ? "System" : buildUserDisplayName(healthCheck);

  }

  /**
   * Used as the sender in legacy mode and as the default otherwise; it depends only on the server
   * name recorded on the run.
   */
  private String getEmailSenderName(HealthCheck healthCheck) {
    return "admin@" + healthCheck.getServerName();
  }

  /**
   * Takes the results array of the active system administrators lookup and joins their emails.
   */
  private String getSysAdminsEmailAddresses() {
    Result allAdminUsers = extendedUserService.findActiveSystemAdminsPaging(false, 0, -1, 0, 0);
    return getEmailsFromUsers(allAdminUsers.getResults());
  }

  /**
   * Starts as an empty string, so any failure in the group lookup yields no recipients and the
   * report senders then skip the email. The exception itself is not included in the log.
   */
  private String getHealthCheckViewersEmailAddresses() {
    String hcViewersEmailAddresses = "";
    try {
      User[] users = groupService.getMemberUsers(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId());
      hcViewersEmailAddresses = getEmailsFromUsers(users);
    } catch (Exception e) {
      LOG.error("Error when getting health check viewer group members");
    }
    return hcViewersEmailAddresses;
  }

  /**
   * The link text is a fixed English label rather than a resource string; the target is the health
   * check page under the base URI.
   */
  @VisibleForTesting
  String adminConsoleWithLink() {
    String adminConsoleUri = getBaseUri() + "/admin/page/health-check";
    return getResourceWithLink(adminConsoleUri, "Admin Console");
  }

  /**
   * Package-visible for tests; every link in the bodies is built from this base URI.
   */
  @VisibleForTesting
  String getBaseUri() {
    return ConfigurationLoader.getConfiguration().getBaseUri();
  }

  /**
   * Wraps the body in a complete HTML document and turns each line feed into <br>, so newlines in
   * resource text show as breaks in the email.
   */
  private String sanitizeBody(String body) {
    return ("<!DOCTYPE html><html><body>" + body + "</body></html>").replaceAll("\n", "<br>");
  }

  /**
   * Takes Object[] because the administrators come from a generic result array. Entries that are
   * not User, or have a null or empty email, are dropped and the rest are joined with commas. Two
   * usable users give both addresses with one comma between them; none gives an empty string.
   */
  private String getEmailsFromUsers(Object[] users) {
    return Arrays.stream(users)
        .filter(admin -> admin instanceof User)
        .map(admin -> (User) admin)
        .filter(admin -> !Strings.isNullOrEmpty(admin.getEmail()))
        .map(UserBase::getEmail)
        .collect(Collectors.joining(","));
  }

}
