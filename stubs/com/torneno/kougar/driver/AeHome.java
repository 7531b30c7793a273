// Stand-in for the host platform, not the host: the AE home folder that holds the stand-in's
// settings, logs, plugins, documents and database.
package com.torneno.kougar.driver;

import java.io.File;

public final class AeHome {
    /** System property naming the AE home; defaults to the folder ae-home under the working directory. */
    public static final String PROPERTY = "ae.home";

    private AeHome() {
    }

    /** The AE home, with the folders every site has (conf, logs, plugins, server/_conf, WEB-INF/resources). */
    public static File getAeHome() {
        File home = new File(System.getProperty(PROPERTY, "ae-home")).getAbsoluteFile();
        for (String folder : new String[] {"conf", "logs", "plugins", "server/_conf", "WEB-INF/resources"}) {
            new File(home, folder).mkdirs();
        }
        return home;
    }
}
