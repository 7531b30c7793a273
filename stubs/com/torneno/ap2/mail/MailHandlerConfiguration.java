// Stand-in for the host platform, not the host: the mail settings, read from the stand-in's
// settings file (standin.mail.legacy.sender, standin.mail.sender.address, standin.mail.dir).
package com.torneno.ap2.mail;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.io.File;

public class MailHandlerConfiguration {
    public static final String LEGACY_SENDER_SETTING = "standin.mail.legacy.sender";
    public static final String SENDER_ADDRESS_SETTING = "standin.mail.sender.address";
    public static final String MAIL_DIR_SETTING = "standin.mail.dir";

    /** Whether health check mail always comes from admin@<server name>. Default false. */
    public boolean useLegacyHealthCheckEmailSender() {
        return ConfigurationFactory.getBooleanSetting(LEGACY_SENDER_SETTING, false);
    }

    /** The configured notification sender address, or the given default when none is set. */
    public String getNotificationSenderAddressWithDefault(String defaultAddress) {
        String address = ConfigurationFactory.getSetting(SENDER_ADDRESS_SETTING, "");
        return address.isEmpty() ? defaultAddress : address;
    }

    /** Where sent mail is written as .eml files: standin.mail.dir, by default <AE home>/mail. */
    public File getMailDirectory() {
        String dir = ConfigurationFactory.getSetting(MAIL_DIR_SETTING, "");
        return dir.isEmpty() ? new File(AeHome.getAeHome(), "mail") : new File(dir).getAbsoluteFile();
    }
}
