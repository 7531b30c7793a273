/*
 * Posts a system event to the news feed for a health check run and returns the post's URL.
 * postToNews builds the entry through buildEventFeedEntry and buildNewsPostBody, then adds it to
 * the feed looked up by a fixed id, acting as the user who ran the check. It forms the URL from
 * the base URI, entry category and entry id. The post carries the report document as its
 * attachment and a locked role map for the health check viewer group.
 */
package com.torneno.healthcheck.notifications;

import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.cfg.ConfigurationLoader;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.tempo.common.FeedEntryCategory;
import com.torneno.tempo.rdbms.EventFeedEntry;
import com.torneno.tempo.rdbms.Feed;
import com.torneno.tempo.rdbms.FeedService;
import com.torneno.tempo.rdbms.RdbmsFeedSource;
import com.torneno.tempo.rdbms.RdbmsFeedSourceProvider;
import com.torneno.type.refs.DocumentRef;
import com.torneno.type.refs.DocumentRefImpl;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class HealthCheckNewsPostNotifier extends HealthCheckNotifier {

  private static final Logger LOG = Logger.getLogger(HealthCheckNewsPostNotifier.class);

  private final SiteLocaleSettingsProvider siteLocaleSettingsProvider;
  private final RdbmsFeedSourceProvider rdbmsFeedSourceProvider;
  private final FeedService feedService;

  /**
   * The two post keys choose the body text by run type. The icon is referenced by this system
   * content UUID, and the source string labels the post.
   */
  private static final String
      SCHEDULED_HC_RUN_POST_KEY = "info.adminConsole.healthCheckNotification.news.scheduledRun",
      MANUAL_HC_RUN_POST_KEY = "info.adminConsole.healthCheckNotification.news.manualRun",
      HEALTH_CHECK_ICON_UUID = "SYSTEM_CONTENT_ICON_NEWS_EVENT_HEALTH_CHECK_PURPLE",
      HEALTH_CHECK_POST_SOURCE = "Health Check";

  private final DocumentLinkProvider documentLinkProvider;

  HealthCheckNewsPostNotifier(ExtendedUserService extendedUserService, SiteLocaleSettingsProvider siteLocaleSettingsProvider, FeedService feedService,
      RdbmsFeedSourceProvider rdbmsFeedSourceProvider, DocumentLinkProvider documentLinkProvider) {
    super(extendedUserService);
    this.siteLocaleSettingsProvider = siteLocaleSettingsProvider;
    this.feedService = feedService;
    this.rdbmsFeedSourceProvider = rdbmsFeedSourceProvider;
    this.documentLinkProvider = documentLinkProvider;
  }

  /**
   * Returns the base URI plus "/tempo/news/entry/", the category, "-" and the entry id, or null
   * when the add is refused for lack of privilege.
   */
  public String postToNews(HealthCheck healthCheck) {
    EventFeedEntry eventFeedEntry = buildEventFeedEntry(healthCheck);
    Feed feed = feedService.getFeed("SYSTEM_FEED_IX");
    // The add runs in a service context for the user recorded as running the check, for scheduled
    // runs too.
    ServiceContext serviceContext = ServiceContextFactory.getServiceContext(healthCheck.getRunBy().getUsername());

    RdbmsFeedSource feedSource = rdbmsFeedSourceProvider.getRdbmsFeedSource();

    try {
      feedSource.addEntry(feed.getId(), eventFeedEntry, serviceContext);
      // The id is read after addEntry, so the URL uses the entry as the feed source left it.
      return ConfigurationLoader.getConfiguration().getBaseUri()
          + "/tempo/news/entry/" + eventFeedEntry.getCategory().getCategory() + "-" + eventFeedEntry.getId();
    } catch (PrivilegeException e) {
      LOG.error("Health check did not have sufficient privileges to post to feed " + feed.getName() + ", feedId = " + feed.getId());
      return null;
    }
  }

  private EventFeedEntry buildEventFeedEntry(HealthCheck healthCheck) {
    EventFeedEntry eventFeedEntry = new EventFeedEntry(
        FeedEntryCategory.SYSTEM_EVENT,
        healthCheck.getRunBy().getUsername(),
        buildNewsPostBody(healthCheck),
        new Timestamp(System.currentTimeMillis()),
        false,
        buildHealthCheckRoleMap());

    eventFeedEntry.setRoleMapLocked(true);
    eventFeedEntry.setIconDocumentUuid(HEALTH_CHECK_ICON_UUID);
    eventFeedEntry.setSource(HEALTH_CHECK_POST_SOURCE);

    // The report document is the only attachment, by the same id the email notifier downloads.
    List<DocumentRef> documents = Lists.newArrayList();
    documents.add(new DocumentRefImpl(healthCheck.getReportDoc()));
    eventFeedEntry.setFileAttachments(documents);

    return eventFeedEntry;
  }

  private String buildNewsPostBody(HealthCheck healthCheck) {
    Locale primaryLocale = siteLocaleSettingsProvider.get().getPrimaryLocale();
    // Here the raw documentation URL is passed to the message, not an anchor as in the email
    // bodies.
    String healthCheckReportHelpDoc = documentLinkProvider.getHelpDocLink("links.docs.systemrules.healthCheck.report");
    // Scheduled runs pass only the doc link; manual runs pass the user's display name first and
    // the doc link second.
    return healthCheck.getIsScheduled()
        ? ResourceFromBundleAppianInternal
        .getInternationalizedValue("text.java.com.torneno.core.health-check.resources",
            SCHEDULED_HC_RUN_POST_KEY, primaryLocale, healthCheckReportHelpDoc)
        : ResourceFromBundleAppianInternal.getInternationalizedValue(
            "text.java.com.torneno.core.health-check.resources",
            MANUAL_HC_RUN_POST_KEY, primaryLocale, buildUserDisplayName(healthCheck), healthCheckReportHelpDoc);
  }

  /**
   * The role map has a single entry: the feed entry viewer role, granted to the health check
   * viewer group.
   */
  private RoleMap buildHealthCheckRoleMap() {
    return RoleMap.builder()
        .groups(Roles.TEMPO_FEED_ENTRY_VIEWER, new Long[] { SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupId() })
        .build();
  }

}
