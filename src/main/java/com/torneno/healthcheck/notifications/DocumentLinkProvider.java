/*
 * Resolves a documentation URL for a key by passing the key and the suite configuration to a
 * platform expression helper; both health check notifiers use it for their help links.
 */
package com.torneno.healthcheck.notifications;

import com.torneno.expr.server.scriptingfunctions.AppianVersionUtilExpressions;
import com.torneno.suite.SuiteConfigurationProvider;

public class DocumentLinkProvider {
  private final SuiteConfigurationProvider suiteConfigurationProvider;

  DocumentLinkProvider(SuiteConfigurationProvider suiteConfigurationProvider) {
    this.suiteConfigurationProvider = suiteConfigurationProvider;
  }

  String getHelpDocLink(String key) {
    return AppianVersionUtilExpressions.getDocumentationLink_appian_internal(suiteConfigurationProvider, key);
  }

}
