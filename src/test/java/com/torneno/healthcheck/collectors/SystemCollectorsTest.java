/*
 * Prepares a home folder with config files, security files, a token file and a generated plugin
 * jar, registers one ordinary and one system plugin, and runs the system collectors. The first
 * test checks each report they write into the output folder: copied config files, info and system
 * properties, a file list with hashes, plugin modules, host API calls found in plugin bytecode,
 * and filtered custom properties. The second test shows that a cancelled run cuts its file list
 * short and that the next run lists every file.
 */
package com.torneno.healthcheck.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.atlassian.plugin.Plugin;
import com.torneno.healthcheck.collectors.systemCollectors.AppianConfigFileCollector;
import com.torneno.healthcheck.collectors.systemCollectors.AppianInfoCollector;
import com.torneno.healthcheck.collectors.systemCollectors.FileListCollector;
import com.torneno.healthcheck.collectors.systemCollectors.FilteredCustomPropertiesCollector;
import com.torneno.healthcheck.collectors.systemCollectors.PluginApiCollector;
import com.torneno.healthcheck.collectors.systemCollectors.PluginsCollector;
import com.torneno.healthcheck.collectors.systemCollectors.SystemInfoCollector;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.suite.SiteRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.junit.Test;

public class SystemCollectorsTest extends CollectorTestSupport {
    @Override
    protected String settings() {
        // Two servers make is_distributed true. conf.suite.SCHEME is expected in the custom
        // properties and mail.password is not.
        return "standin.server.count=2\nconf.suite.SCHEME=https\nmail.password=x\n";
    }

    private File write(String path, String text) throws IOException {
        // The path is taken relative to the home folder, and missing parent folders are created
        // first.
        File file = new File(aeHome, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Arguments must alternate as entry name, then byte array. Entries are written in that order
     * into an in-memory jar, which is returned once the stream has been closed.
     */
    private static byte[] jar(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                jar.putNextEntry(new JarEntry((String) namesAndBytes[i]));
                jar.write((byte[]) namesAndBytes[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] helperJar(ClassPool pool, String name) throws Exception {
        // The class gets a single static id method that returns its argument, so the plugin class
        // can call it without depending on any host API.
        CtClass helper = pool.makeClass("com.torneno.vendored." + name);
        helper.addMethod(CtNewMethod.make("public static String id(String s) { return s; }", helper));
        return jar("com/torneno/vendored/" + name + ".class", helper.toBytecode());
    }

    /** A plugin whose class calls a host API and a class of each jar it bundles (listed before it). */
    private void pluginJar() throws Exception {
        // A pool built with true also searches the system class path, so the plugin method source
        // below can resolve ContentService. Both helper classes are made in this pool, so Hello
        // can compile against them.
        ClassPool pool = new ClassPool(true);
        byte[] one = helperJar(pool, "One");
        byte[] two = helperJar(pool, "Two");
        CtClass fn = pool.makeClass("com.example.Hello");
        fn.addMethod(CtNewMethod.make("public String hello(com.torneno.suiteapi.content.ContentService cs) throws Exception {"
                + " return com.torneno.vendored.Two.id(com.torneno.vendored.One.id(String.valueOf(cs.getIdByUuid(\"x\")))); }", fn));
        // The jar holds the plugin descriptor with key com.example.hello, the two helper jars
        // under META-INF/lib, and then the Hello class that calls into them.
        Files.write(new File(aeHome, "plugins/hello.jar").toPath(), jar("appian-plugin.xml",
                "<appian-plugin key=\"com.example.hello\"/>".getBytes(StandardCharsets.UTF_8), "META-INF/lib/one.jar", one,
                "META-INF/lib/two.jar", two, "com/example/Hello.class", fn.toBytecode()));
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(out(), name).toPath());
    }

    private Properties properties(String name) throws IOException {
        Properties properties = new Properties();
        // Reads the output file named hc-NAME.properties; for example, "custom" reads
        // hc-custom.properties.
        try (Reader in = Files.newBufferedReader(new File(out(), "hc-" + name + ".properties").toPath())) {
            properties.load(in);
        }
        return properties;
    }

    private static String sha256(File file) throws Exception {
        // The hash is the file's SHA-256 as upper-case hex, the form expected in the file list's
        // Hash column.
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void systemCollectorsWriteTheAeHomeFilesPluginsAndSettings() throws Exception {
        write("conf/build.info", "build=42\n");
        write("conf/appian-topology.xml", "<base/>");
        write("conf/appian-topology-prod.xml", "<override/>");
        write("server/_conf/partitions.xml", "<partitions/>");
        // A file left in the output folder by an earlier run; it is expected to be deleted during
        // collection.
        Files.writeString(new File(out(), "hc-archived-process-config.xml").toPath(), "left from an earlier run");
        File springSecurity = write("WEB-INF/conf/security/spring-security-main.xml", "<beans/>");
        write("WEB-INF/conf/security/login.xml", "<login/>");
        // A file name without a dot must not appear in the file list.
        write("WEB-INF/conf/security/NOTES", "no dot, not listed");
        File sec = write("conf/appian.sec", "token");
        pluginJar();
        Plugin plugin = SiteRegistry.get().add(new Plugin("com.example.hello", "Hello", "1.2.0"));
        plugin.addModuleDescriptor("hello-function");
        plugin.addModuleDescriptor("hello-servlet");
        Plugin system = SiteRegistry.get().add(new Plugin("com.torneno.system", "System", "1"));
        system.addModuleDescriptor("system-module");
        // This system plugin's module must not appear in the plugins report.
        system.setSystemPlugin(true);

        // All seven collectors are expected to succeed.
        assertEquals(7, collect(AppianConfigFileCollector.class, AppianInfoCollector.class, FileListCollector.class,
                PluginsCollector.class, SystemInfoCollector.class, PluginApiCollector.class, FilteredCustomPropertiesCollector.class));

        // The copied topology file holds the -prod file's text, not the base file's.
        assertEquals(List.of("build=42\n", "<override/>", "<partitions/>"), List.of(read("hc-build.info"), read("hc-appian-topology.xml"),
                read("hc-partitions.xml")));
        assertFalse(new File(out(), "hc-archived-process-config.xml").exists());
        assertEquals("true", properties("appian-info").getProperty("is_distributed"));
        // The rows are sorted by file name before comparing. login.xml has an empty hash, while
        // spring-security-main.xml and the token file carry their SHA-256.
        assertEquals(List.of("appian.sec|SEC_TOKEN|" + sha256(sec), "login.xml|SPRING_CONF|",
                "spring-security-main.xml|SPRING_CONF|" + sha256(springSecurity)), rows("file-list").stream()
                .map(r -> new File(r.get("Absolute Path")).getName() + "|" + r.get("Type") + "|" + r.get("Hash")).sorted().toList());
        assertEquals(List.of("com.example.hello|hello-function|1.2.0", "com.example.hello|hello-servlet|1.2.0"),
                column("plugins", "Plugin Key", "Module Key", "Plugin Version"));
        // Only the call into the host's ContentService is reported; the calls into the bundled
        // helper classes are not.
        assertEquals(List.of("com.example.hello|com.torneno.suiteapi.content.ContentService.getIdByUuid(java.lang.String)"),
                column("plugin-apis", "Plugin Key", "Method Signature"));
        assertEquals(aeHome.getPath(), properties("systeminfo").getProperty("ae.home"));
        // The custom properties hold exactly one entry.
        assertEquals(Map.of("conf.suite.SCHEME", "https"), properties("custom"));
    }

    @Test
    public void aCancelledFileListStopsThatRunOnly() throws Exception {
        write("WEB-INF/conf/security/a.xml", "a");
        write("WEB-INF/conf/security/b.xml", "b");
        write("conf/appian.sec", "token");
        // Under a CANCELLING run the file-list collector reports no success and leaves only one
        // row.
        run(HealthCheck.Status.CANCELLING);
        assertEquals(0, collect(FileListCollector.class));
        assertEquals(1, rows("file-list").size());

        // The cancellation does not carry over: a later RUNNING run succeeds and lists all three
        // files.
        run(HealthCheck.Status.RUNNING);
        assertEquals(1, collect(FileListCollector.class));
        assertEquals(3, rows("file-list").size());
    }
}
