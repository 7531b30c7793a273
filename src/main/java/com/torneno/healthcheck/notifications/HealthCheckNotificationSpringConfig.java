/*
 * Declares the beans for health check notifications: an email notifier, a news post notifier and a
 * DocumentLinkProvider built from the suite configuration. Spring fills each factory method's
 * parameters from the context, so the single DocumentLinkProvider is created before both notifiers
 * and is shared by them.
 */
package com.torneno.healthcheck.notifications;

import com.torneno.ag.AgSpringConfig;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.SuiteapiPortalSpringConfig;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.config.SimpleConfigurationSpringConfig;
import com.torneno.suite.SuiteConfigurationProvider;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.CustomBrandingConfiguration;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.tempo.TempoSpringConfig;
import com.torneno.tempo.rdbms.FeedService;
import com.torneno.tempo.rdbms.RdbmsFeedSourceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations join this context, so the services the factory methods below take as
 * parameters can be resolved from the beans they declare.
 */
@Configuration
@Import({
    AgSpringConfig.class,
    AppianLegacyServicesSpringConfig.class,
    SimpleConfigurationSpringConfig.class,
    SuiteapiPortalSpringConfig.class,
    SuiteSpringConfig.class,
    TempoSpringConfig.class
})
public class HealthCheckNotificationSpringConfig {


  @Bean
  public HealthCheckEmailNotifier healthCheckEmailNotifier(LegacyServiceProvider legacyServiceProvider, GroupService groupService,
      ExtendedUserService extendedUserService, SiteLocaleSettingsProvider siteLocaleSettingsProvider,
      CustomBrandingConfiguration customBrandingConfiguration,
      DocumentLinkProvider documentLinkProvider) {
    return new HealthCheckEmailNotifier(legacyServiceProvider, groupService, extendedUserService, siteLocaleSettingsProvider,
        customBrandingConfiguration, documentLinkProvider);
  }

  // Unlike the email notifier, this one takes FeedService and RdbmsFeedSourceProvider and no
  // group, branding or legacy services.
  @Bean
  public HealthCheckNewsPostNotifier healthCheckNewsPostNotifier(ExtendedUserService extendedUserService,
      SiteLocaleSettingsProvider siteLocaleSettingsProvider, FeedService feedService, RdbmsFeedSourceProvider rdbmsFeedSourceProvider,
      DocumentLinkProvider documentLinkProvider) {
    return new HealthCheckNewsPostNotifier(extendedUserService, siteLocaleSettingsProvider, feedService, rdbmsFeedSourceProvider,
        documentLinkProvider);
  }

  // Declared here rather than imported; as a singleton bean, the same instance is passed to both
  // notifier factories above.
  @Bean
  public DocumentLinkProvider documentLinkProvider(SuiteConfigurationProvider suiteConfigurationProvider) {
    return new DocumentLinkProvider(suiteConfigurationProvider);
  }
}
