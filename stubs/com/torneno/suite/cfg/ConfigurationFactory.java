// Stand-in for the host platform, not the host: hands out the configuration objects and reads the
// stand-in's settings from <AE home>/conf/custom.properties (absent keys take the caller's default).
package com.torneno.suite.cfg;

import com.torneno.kougar.driver.AeHome;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
    private static final Map<Class<?>, Object> CONFIGURATIONS = new ConcurrentHashMap<>();

    private ConfigurationFactory() {
    }

    public static <T> T getConfiguration(Class<T> type) {
        return type.cast(CONFIGURATIONS.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No configuration " + t.getName(), e);
            }
        }));
    }

    public static File getSettingsFile() {
        return new File(AeHome.getAeHome(), "conf/custom.properties");
    }

    /** The settings file as it is now: read on each call, so a changed file takes effect at once. */
    public static Properties getSettings() {
        Properties properties = new Properties();
        File file = getSettingsFile();
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    public static String getSetting(String key, String defaultValue) {
        return getSettings().getProperty(key, defaultValue).trim();
    }

    public static boolean getBooleanSetting(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getSetting(key, String.valueOf(defaultValue)));
    }

    public static int getIntSetting(String key, int defaultValue) {
        return Integer.parseInt(getSetting(key, String.valueOf(defaultValue)));
    }
}
