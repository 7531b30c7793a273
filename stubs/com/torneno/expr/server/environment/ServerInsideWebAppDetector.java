// Stand-in for the host platform, not the host: tells whether the code runs inside the
// application server. Here it does not (which selects the module's short timings), unless the
// setting standin.within.application.server is true.
package com.torneno.expr.server.environment;

import com.torneno.suite.cfg.ConfigurationFactory;

public class ServerInsideWebAppDetector {
    public static final String SETTING = "standin.within.application.server";

    public boolean isWithinApplicationServer() {
        return ConfigurationFactory.getBooleanSetting(SETTING, false);
    }
}
