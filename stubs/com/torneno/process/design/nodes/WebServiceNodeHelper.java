// Stand-in for the host platform, not the host: the web service node helper, of which the module
// only borrows the logger.
package com.torneno.process.design.nodes;

import org.apache.log4j.Logger;

public final class WebServiceNodeHelper {
    public static final Logger LOG = Logger.getLogger(WebServiceNodeHelper.class);

    private WebServiceNodeHelper() {
    }
}
