// Stand-in for the host platform, not the host: the host's part of loading the module. It builds the
// Spring context from the module's configurations, then evaluates one function or reaction per line
// of standard input and prints each result. A line "user NAME" signs in as NAME; "encrypt TEXT" gives
// TEXT encrypted with the host's key (as the admin console stores a username); "upload PATH" stores
// the file as a document (as the admin console's upload does) and gives doc:ID.
package com.torneno.suite;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.healthcheck.HealthCheckSpringConfig;
import com.torneno.healthcheck.monitoring.HealthCheckMetricsSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.encryption.EncryptionService;
import com.torneno.suiteapi.knowledge.Document;

import com.torneno.kougar.driver.AeHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class StandInHost {
    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

    private StandInHost() {
    }

    public static AnnotationConfigApplicationContext start() {
        return new AnnotationConfigApplicationContext(HealthCheckSpringConfig.class, HealthCheckMetricsSpringConfig.class);
    }

    public static void main(String[] args) throws Exception {
        Logger.getRootLogger().addAppender(new FileAppender(new PatternLayout("%d %-5p [%t] %c - %m%n"),
                new File(AeHome.getAeHome(), "logs/host.log").getPath()));
        Logger.getRootLogger().setLevel(Level.INFO);
        if (SiteRegistry.get().all(Object.class).isEmpty()) {
            SampleSite.fill(SiteRegistry.get());
        }
        PrintStream out = System.out;
        try (AnnotationConfigApplicationContext context = start();
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            out.println("health check module started; one call a line (\"user NAME\" signs in)");
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                try {
                    out.println(call(context, line));
                } catch (Exception e) {
                    out.println("error: " + e);
                }
            }
        }
        System.exit(0);
    }

    /** Evaluates one line: a function of the SYS domain or a reaction key, then its arguments. */
    public static Object call(AnnotationConfigApplicationContext context, String line) throws Exception {
        List<String> tokens = new ArrayList<>();
        List<Value> values = new ArrayList<>();
        Matcher m = TOKEN.matcher(line.trim());
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
            values.add(m.group(1) != null ? Type.STRING.valueOf(m.group(1)) : parse(m.group(2)));
        }
        String name = tokens.get(0);
        if (name.equals("user")) {
            SecurityContextProvider.setCurrentUser(tokens.get(1));
            return "signed in as " + tokens.get(1);
        }
        if (name.equals("encrypt")) {
            return context.getBean(EncryptionService.class).encryptToString(tokens.get(1));
        }
        if (name.equals("upload")) {
            File file = new File(tokens.get(1));
            Document document = new Document(null, FilenameUtils.getBaseName(file.getName()), FilenameUtils.getExtension(file.getName()));
            try (ContentUploadOutputStream out = context.getBean(ContentService.class).uploadDocument(document, ContentConstants.UNIQUE_NONE)) {
                Files.copy(file.toPath(), out);
            }
            return "doc:" + document.getId();
        }
        Value[] arguments = values.subList(1, values.size()).toArray(new Value[0]);
        for (ReactionFunction reaction : context.getBeansOfType(ReactionFunction.class).values()) {
            if (reaction.getKey().equals(name)) {
                return reaction.activate(arguments);
            }
        }
        for (FunctionSupplier supplier : context.getBeansOfType(FunctionSupplier.class).values()) {
            Function function = supplier.getFunction(new Id(Domain.SYS, name));
            if (function != null) {
                return function.eval(new EvalPath(), arguments, new AppianScriptContext());
            }
        }
        throw new IllegalArgumentException("no function or reaction named " + name);
    }

    /** true/false, null (a null text), whole numbers, doc:ID (doc: alone is a null document) and plain text. */
    private static Value parse(String token) {
        if (token.equals("null")) {
            return Type.STRING.nullValue();
        }
        if (token.equals("true") || token.equals("false")) {
            return Type.getBooleanValue(Boolean.parseBoolean(token));
        }
        if (token.startsWith("doc:")) {
            return token.length() == 4 ? Type.DOCUMENT.nullValue() : Type.DOCUMENT.valueOf(Integer.valueOf(token.substring(4)));
        }
        if (token.matches("-?\\d{1,9}")) {
            return Type.INTEGER.valueOf(Integer.valueOf(token));
        }
        return Type.STRING.valueOf(token);
    }
}
