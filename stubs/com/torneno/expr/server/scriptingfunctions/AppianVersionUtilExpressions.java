// Stand-in for the host platform, not the host: builds links into the product documentation for
// the running version. The base URL is the setting standin.docs.base.url.
package com.torneno.expr.server.scriptingfunctions;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.SuiteConfigurationProvider;
import com.torneno.suite.cfg.ConfigurationFactory;

public final class AppianVersionUtilExpressions {
    public static final String DOCS_BASE_URL_SETTING = "standin.docs.base.url";
    private static final String DEFAULT_DOCS_BASE_URL = "https://docs.example/";
    private static final String KEY_PREFIX = "links.docs.";

    private AppianVersionUtilExpressions() {
    }

    /**
     * The documentation page for a link key: "links.docs.systemrules.healthCheck.report" gives
     * BASE/VERSION/systemrules/healthCheck/report.html.
     */
    public static String getDocumentationLink_appian_internal(SuiteConfigurationProvider suiteConfigurationProvider,
            String key) {
        String base = ConfigurationFactory.getSetting(DOCS_BASE_URL_SETTING, DEFAULT_DOCS_BASE_URL);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String version = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAppianVersion();
        String page = key == null ? "" : key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : key;
        return base + (version == null || version.isEmpty() ? "" : version + "/") + page.replace('.', '/') + ".html";
    }
}
