/*
 * Boots the module for each test on a fresh temporary AE home whose settings file points to its
 * own in-memory H2 database, followed by any lines a subclass returns from settings(). The site
 * registry is reset to a single system administrator, who is made the current user, and caches are
 * cleared before the host starts; the context is closed after each test. The helpers call
 * functions and reactions by key, append settings, and read the run's hc-*.csv output. Settings
 * appended during a test take effect without a restart, as the subclasses rely on.
 */
package com.torneno.healthcheck;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.kougar.driver.AeHome;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.SiteRegistry;
import com.torneno.suite.StandInHost;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

import org.junit.After;
import org.junit.Before;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Boots the module the way the start does, on a fresh AE home, registry and in-memory database. */
public abstract class HostTestSupport {
    protected File aeHome;
    protected AnnotationConfigApplicationContext context;

    /** Extra lines for the settings file. */
    protected String settings() {
        return "";
    }

    @Before
    public void startHost() throws IOException {
        aeHome = Files.createTempDirectory("ae-home").toFile();
        // Set before anything reads the AE home, so AeHome.getAeHome() on the next line and the
        // host both resolve to this temporary folder.
        System.setProperty(AeHome.PROPERTY, aeHome.getPath());
        // A random UUID gives each test its own database; DB_CLOSE_DELAY=-1 keeps the H2 in-memory
        // database alive while no connection is open.
        Files.writeString(new File(AeHome.getAeHome(), "conf/custom.properties").toPath(),
                "standin.db.url=jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1\n" + settings());
        SiteRegistry.reset().add(new User("admin", "Ada", "Admin", "admin@example.com", UserProfile.USER_TYPE_SYS_ADMIN));
        SecurityContextProvider.setCurrentUser("admin");
        AppianCacheFactory.getInstance().clearAll();
        // Runs last, so the host starts with the settings, registry, current user and empty caches
        // set above.
        context = StandInHost.start();
    }

    /** Closes the context, as the host does when it unloads the module. */
    @After
    public void stopHost() {
        context.close();
    }

    protected Value function(String name, Value... args) throws Exception {
        // Looks the function up by name in the SYS domain and evaluates it with a fresh path and
        // script context.
        return context.getBean(FunctionSupplier.class).getFunction(new Id(Domain.SYS, name))
                .eval(new EvalPath(), args, new AppianScriptContext());
    }

    /** Appends lines (each ending in a newline) to the settings file. */
    protected void appendSettings(String lines) throws IOException {
        // APPEND requires the file to exist already; startHost creates it.
        Files.writeString(new File(aeHome, "conf/custom.properties").toPath(), lines, StandardOpenOption.APPEND);
    }

    protected File out() {
        return new File(aeHome, "logs/health-check");
    }

    protected List<CSVRecord> rows(String name) throws IOException {
        // Reads the hc-<name>.csv file the run writes under logs/health-check; the first row gives
        // the column names and is not returned, and backslash is the escape character.
        try (Reader in = Files.newBufferedReader(new File(out(), "hc-" + name + ".csv").toPath())) {
            return CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).setEscape('\\').build().parse(in).getRecords();
        }
    }

    /** Each row's values of these columns, joined with "|". */
    protected List<String> column(String name, String... columns) throws IOException {
        // For columns "a" and "b" and a row with a=x and b=y, the row's string is "x|y".
        return rows(name).stream().map(r -> Arrays.stream(columns).map(r::get).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    protected Value reaction(String key, Value... args) {
        // The first ReactionFunction bean with this key is activated; an unknown key throws
        // NoSuchElementException.
        return context.getBeansOfType(ReactionFunction.class).values().stream()
                .filter(r -> r.getKey().equals(key)).findFirst().orElseThrow().activate(args);
    }
}
