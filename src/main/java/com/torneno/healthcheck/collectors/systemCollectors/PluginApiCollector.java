/*
 * Scans each plugin jar in the configured plugin directory and reports the com.torneno. and
 * com.appian. signatures its bytecode refers to, as one row of plugin key and signature per
 * reference. getNewIterator rebuilds the full list on every call through getPluginApiDetails,
 * which runs handlePlugin on each jar. handlePlugin reads the key from appian-plugin.xml, collects
 * the jar's own class names as prefixes to exclude, and then walks each class entry. The resulting
 * two-element arrays go to the single writer built in the constructor.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.cache.HealthCheckCache;
import com.torneno.healthcheck.collectors.AbstractAppianObjectCollector;
import com.torneno.healthcheck.collectors.CollectedObjectWriter;
import com.torneno.healthcheck.collectors.CollectedObjectWriterSingle;
import com.torneno.healthcheck.reflection.Api;
import com.torneno.healthcheck.reflection.ClassWalker;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.plugins.PluginConfigurationImpl;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.log4j.Logger;

public class PluginApiCollector extends AbstractAppianObjectCollector<String []> {
    private static final Logger LOG = org.apache.log4j.Logger
            .getLogger(PluginApiCollector.class);
    /**
     * Prefixes that mark a referenced signature as a platform API worth reporting. The two
     * prefixes cannot both match one signature, so the loop below adds a reference at most once
     * per prefix pass.
     */
    private static final Set<String> APPIAN_API_PACKAGES = new HashSet<>(Arrays
            .asList(new String[] { "com.torneno.", "com.appian." }));
    /**
     * Seeds for the per-jar exclusion set. Signatures starting with these prefixes are treated
     * like the plugin's own classes and are never reported.
     */
    private static final Set<String> KNOWN_NON_APPIAN_API_PACKAGES = new HashSet<>(
            Arrays.asList(new String[] { "com.torneno.plugins.", "com.torneno.ps." }));
    /**
     * Captures the value of the first key="..." that follows appian-plugin on the same line, since
     * . does not cross line breaks. MULTILINE only changes ^ and $, and the pattern uses neither.
     */
    private static final Pattern PLUGIN_KEY_PATTERN = Pattern
            .compile("appian-plugin.+\\s*key=\"(.*?)\"", Pattern.MULTILINE);
    private static final String JAR_SUFFIX = ".jar";
    /**
     * Matched against the whole entry name, so any entry under META-INF/lib/, not only .jar files,
     * is read as a nested zip.
     */
    private static final String PLUGIN_DIR_PATTERN_STRING = "META-INF/lib/.+";
    private static final String FILENAME = "plugin-apis";
    /**
     * Column headers. The writer below maps array index 0 to the key and index 1 to the signature.
     */
    private static final String[] FIELDS = { "Plugin Key", "Method Signature", };
    private List<CollectedObjectWriter<String []>> writers;
    /**
     * Holds the list from the latest getNewIterator call; each call replaces it.
     */
    List<String []> pluginApiDetails;

    /**
     * The constructor is package-private, so only code in this package, such as the Spring
     * configuration, can create instances. The writers are built here so getWriters has them
     * before any collection runs.
     */
    PluginApiCollector(HealthCheckService healthCheckService, HealthCheckCache healthCheckCache) {
        super(healthCheckService, healthCheckCache);
        constructWriters();
    }

    @Override
    protected List<CollectedObjectWriter<String []>> getWriters() {
        return writers;
    }

    private void constructWriters() {
        this.writers = new ArrayList<>();
        // ImmutableMap iterates in insertion order, so Plugin Key comes before Method Signature.
        CollectedObjectWriter<String []> pluginWriter = new CollectedObjectWriterSingle<>(FILENAME,
                new ImmutableMap.Builder<String, Function<String [],String>>()
                        .put(FIELDS[0], arr -> arr[0])
                        .put(FIELDS[1], arr -> arr[1])
                        .build());
        this.writers.add(pluginWriter);
    }

    @Override
    protected Iterator<String []> getNewIterator() {
        // The plugin directory is rescanned on every call, so a new iterator sees jars added or
        // removed since the previous one.
        pluginApiDetails = getPluginApiDetails();
        // The iterator walks the freshly built list by index. remove is not overridden, so the
        // default implementation throws UnsupportedOperationException.
        return new Iterator<String []>() {
            int index = 0;
            List<String[]> allPluginApiDetails = pluginApiDetails;
            @Override
            public boolean hasNext() {
                return (index < allPluginApiDetails.size());
            }

            @Override
            public String[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The post-increment returns the current row and then advances. With two rows,
                // index goes 0, 1, 2, and at 2 hasNext is false.
                return allPluginApiDetails.get(index++);
            }
        };
    }

    private List<String[]> getPluginApiDetails() {
        LOG.debug("Handling plugins");
        File pluginDirectory = ConfigurationFactory.getConfiguration(PluginConfigurationImpl.class).getPluginDirectory();
        List<String[]> pluginApiDetails = new ArrayList<>();
        // A null or missing directory, or a null result from listFiles (not a directory, or an I/O
        // error), yields an empty list instead of a failure.
        if (pluginDirectory != null && pluginDirectory.exists()) {
            File[] pluginFiles = pluginDirectory.listFiles();
            if (pluginFiles != null && pluginFiles.length > 0) {
                for (File plugin : pluginFiles) {
                    // endsWith is case-sensitive, so only names ending in lowercase .jar are
                    // scanned.
                    if (plugin != null && plugin.getName().endsWith(JAR_SUFFIX)) {
                        // A failure in one jar is logged, and the loop continues with the next
                        // jar.
                        try {
                            List<String[]> singlePluginDetails = handlePlugin(plugin);
                            // A null result means the jar had no plugin key, so it adds no rows.
                            if (singlePluginDetails != null) {
                                pluginApiDetails.addAll(singlePluginDetails);
                            }
                        } catch (Exception e) {
                            LOG.error("Exception thrown for plugin: " + plugin, e);
                        }
                    }
                }
            }
        }
        return pluginApiDetails;
    }

    private List<String[]> handlePlugin(File plugin) throws Exception {
        LOG.debug("Handling plugin: " + plugin);
        List<String[]> singlePluginDetails = new ArrayList<>();

        // Starts from the fixed prefixes and then adds the jar's own class names. Every entry is
        // later used as a startsWith prefix, not as an exact match.
        Set<String> localClasses = new HashSet<>(KNOWN_NON_APPIAN_API_PACKAGES);
        // The key is read before any class scanning, so a jar without a key is rejected without
        // parsing bytecode.
        String pluginKey = getPluginKey(plugin);
        if (pluginKey == null) {
            LOG.debug("No plug-in key found.");
            return null;
        }

        // A first full pass collects the local class names. The API walk below needs the complete
        // set before it can filter any signature, which is why the jar is read twice.
        try (InputStream is = Files.newInputStream(plugin.toPath())) {
            localClasses.addAll(getClasses(is));
        }

        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(plugin.toPath()))) {
            // Collect Appian API usages that do not point to the plugin's own classes
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Only top-level class entries are walked; classes inside nested META-INF/lib jars
                // serve only as exclusion prefixes. The suffix test ignores case.
                if (entry.getName().toLowerCase().endsWith(".class")) {
                    // After getNextEntry, zis is positioned at this entry's data, so the walker
                    // reads this one class's bytes.
                    Set<Api> apis = ClassWalker.getApisFromByteCodeUsingJavassist(zis, false);
                    for (Api api : apis) {
                        String apiSignature = api.getSignature();
                        for (String invalidPackage : APPIAN_API_PACKAGES) {
                            // For example, a signature starting with com.torneno.plugins. passes
                            // this check but is then dropped by the loop below, because that
                            // prefix is in localClasses.
                            if (apiSignature.startsWith(invalidPackage)) {
                                boolean isLocalClass = false;
                                for (String localClass : localClasses) {
                                    if (apiSignature.startsWith(localClass)) {
                                        isLocalClass = true;
                                        break;
                                    }
                                }
                                if (!isLocalClass) {
                                    singlePluginDetails.add(new String[] { pluginKey, apiSignature});
                                }
                            }
                        }
                    }
                }
            }
        }
        return singlePluginDetails;
    }

    private String getPluginKey(File plugin) throws IOException {
        try (ZipFile zip = new ZipFile(plugin)) {
            ZipEntry ap = zip.getEntry("appian-plugin.xml");
            if (ap != null) {
                // The whole descriptor is read as a string using the platform default charset, and
                // only the first match counts.
                Matcher m = PLUGIN_KEY_PATTERN.matcher(IOUtils.toString(zip.getInputStream(ap)));
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        // Returns null when the descriptor is absent or has no matching key. A file that is not a
        // valid zip throws instead, and the caller logs it.
        return null;
    }

    private Set<String> getClasses(InputStream is)
            throws IOException {
        Set<String> localClasses = new HashSet<>();
        try (ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName().toLowerCase();
                // Entries ending in Test.class are left out; that check is case-sensitive. For
                // example, com/x/Foo$Bar.class loses its six-character .class suffix and becomes
                // com.x.Foo.Bar.
                if (name.endsWith(".class") && !entry.getName().endsWith("Test.class")) {
                    localClasses.add(entry.getName().substring(0, entry.getName().length() - 6)
                            .replace('/', '.').replace('$', '.'));
                }
                // Dependency JAR
                else if (entry.getName().matches(PLUGIN_DIR_PATTERN_STRING)) {
                    // Passes the outer stream, positioned at this entry, shielded so that the
                    // recursive try-with-resources does not close zis.
                    localClasses.addAll(getClasses(CloseShieldInputStream.wrap(zis)));
                }
            }
        }
        // The result is the union of class names from this zip and from every nested lib zip
        // inside it.
        return localClasses;
    }
}
