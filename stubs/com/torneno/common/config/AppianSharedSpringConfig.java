// Stand-in for the host platform, not the host: the one configuration that defines every bean of the
// stand-in host (one bean per type); each other host Spring configuration only imports this one.
// The primary data source is an embedded H2 database under the AE home (setting standin.db.url).
package com.torneno.common.config;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserProfileService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.content.ExtendedContentService;
import com.torneno.ix.binding.BinderFacade;
import com.torneno.kougar.driver.AeHome;
import com.torneno.object.AppianObjectService;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.sites.backend.SiteService;
import com.torneno.suite.SuiteConfigurationProvider;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.CustomBrandingConfiguration;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suite.cfg.ProxyConfigurationData;
import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.encryption.EncryptionService;
import com.torneno.tempo.rdbms.FeedService;
import com.torneno.tempo.rdbms.RdbmsFeedSourceProvider;
import com.torneno.type.ExtendedTypeService;
import com.torneno.uicontainer.service.UiContainerService;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class AppianSharedSpringConfig {
    @Bean
    public DataSource primaryDataSource() {
        String defaultUrl = "jdbc:h2:file:" + AeHome.getAeHome().toPath().resolve("db/primary").toAbsolutePath() + ";DB_CLOSE_DELAY=-1";
        return new DriverManagerDataSource(ConfigurationFactory.getSetting("standin.db.url", defaultUrl), "sa", "");
    }

    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean
    public ExtendedTypeService typeService() {
        return new ExtendedTypeService();
    }

    @Bean
    public BinderFacade binderFacade() {
        return new BinderFacade();
    }

    @Bean
    public AppianObjectService appianObjectService() {
        return new AppianObjectService();
    }

    @Bean
    public ExtendedGroupService groupService() {
        return new ExtendedGroupService();
    }

    @Bean
    public ExtendedUserService userService() {
        return new ExtendedUserService();
    }

    @Bean
    public ExtendedUserProfileService userProfileService() {
        return new ExtendedUserProfileService();
    }

    @Bean
    public SiteLocaleSettingsProvider siteLocaleSettingsProvider() {
        return new SiteLocaleSettingsProvider();
    }

    @Bean
    public LegacyServiceProvider legacyServiceProvider() {
        return new LegacyServiceProvider();
    }

    @Bean
    public SecurityContextProvider securityContextProvider() {
        return new SecurityContextProvider();
    }

    @Bean
    public SecurityEscalator securityEscalator() {
        return new SecurityEscalator();
    }

    @Bean
    public ServiceContextProvider serviceContextProvider() {
        return new ServiceContextProvider();
    }

    @Bean
    public SuiteConfigurationProvider suiteConfigurationProvider() {
        return new SuiteConfigurationProvider();
    }

    @Bean
    public HealthCheckConfiguration healthCheckConfiguration() {
        return new HealthCheckConfiguration();
    }

    @Bean
    public CustomBrandingConfiguration customBrandingConfiguration() {
        return new CustomBrandingConfiguration();
    }

    @Bean
    public ProxyConfigurationData proxyConfigurationData() {
        return new ProxyConfigurationData();
    }

    @Bean
    public EncryptionService encryptionService() {
        return new EncryptionService();
    }

    @Bean
    public ExtendedContentService contentService() {
        return new ExtendedContentService();
    }

    @Bean
    public ApplicationService applicationService() {
        return new ApplicationService();
    }

    @Bean
    public SiteService siteService() {
        return new SiteService();
    }

    @Bean
    public UiContainerService uiContainerService() {
        return new UiContainerService();
    }

    @Bean
    public ExtendedProcessDesignService processDesignService() {
        return new ExtendedProcessDesignService();
    }

    @Bean
    public FeedService feedService() {
        return new FeedService();
    }

    @Bean
    public RdbmsFeedSourceProvider rdbmsFeedSourceProvider() {
        return new RdbmsFeedSourceProvider();
    }

    @Bean
    public MonitoringConfiguration monitoringConfiguration() {
        return new MonitoringConfiguration();
    }
}
