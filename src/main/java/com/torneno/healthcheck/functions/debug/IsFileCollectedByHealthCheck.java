/*
 * Debug expression function that tells whether a given path under the suite logs directory would
 * be collected by a health check. It returns a map with a boolean "included" and an explanatory
 * "message". The path is given a leading separator, checked against blocked folders, then joined
 * to the logs directory and tested against the ZipUtils matchers, where the first matching rule
 * decides. Availability is governed by two feature toggles read from ConfigurationFactory.
 */
package com.torneno.healthcheck.functions.debug;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.AbstractDebugFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.utils.ExclusionFileMatcher;
import com.torneno.healthcheck.utils.FileMatcher;
import com.torneno.healthcheck.utils.ZipUtils;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;

public class IsFileCollectedByHealthCheck extends AbstractDebugFunction {
    private static final String[] KEYWORDS = { "file" };
    private static final String FN_NAME = "isFileCollectedByHealthCheck";
    /**
     * Formatted with the blocked folder name filling both placeholders.
     */
    private static final String BLOCKED_FOLDER = "The file is not included because it is in a blocked folder: '%s'."
            + "All paths containing a folder named '%s' are not included";
    private static final String NO_MATCH = "The file is not included because no regex matched it.";
    /**
     * Format String with a single parameter that is a toString. If a matcher matched but that matcher was an exclusion
     * matcher then the different format with this one.
     */
    private static final String EXCLUDED_MATCHER = "The file explicitly excluded by Health Check. "
            + "It was rejected by the following rule: '%s'";
    /**
     * Format String with a single parameter that is a toString The matcher must only be set for the message if the
     * FileMatcher matches *and* it is not an.ExclusionFileMatcher
     */
    private static final String INCLUDED_MATCHER = "The file is included in Health Check. "
            + "It matched the following rule: '%s'";
    private static final String INCLUDED_KEY = "included";
    private static final String MESSAGE_KEY = "message";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    @Override
    public String[] getKeywords() {
        // Returns a copy so callers cannot modify the shared KEYWORDS array.
        return Arrays.copyOf(KEYWORDS, KEYWORDS.length);
    }

    @Override
    public Id getFnId() {
        return FN_ID;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Value debugEval(
            final EvalPath evalPath, final Value[] parameters, final AppianScriptContext currentContext)
            throws ScriptException {
        check(parameters, 1, 1);

        // The Object cast selects String.valueOf(Object), so a null argument becomes the text
        // "null" instead of failing.
        String path = String.valueOf((Object) parameters[0].getValue());
        // Ensures a leading separator, e.g. "logs/app.log" becomes "/logs/app.log" on a system
        // whose separator is '/'.
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        // The blocked-folder test runs on the relative path before it is joined with the logs
        // directory, so folders in the logs directory's own location are not tested. A blocked
        // result returns immediately without consulting any matcher.
        Optional<String> optionalBlockedFolder = ZipUtils.getBlockedFolder(path);
        if (optionalBlockedFolder.isPresent()) {
            return Type.MAP.valueOf(ImmutableDictionary.of(INCLUDED_KEY, Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE),
                    MESSAGE_KEY, Type.STRING.valueOf(String.format(BLOCKED_FOLDER, optionalBlockedFolder.get(),
                            optionalBlockedFolder.get()))));
        }
        String suiteLogs = ConfigurationFactory
                .getConfiguration(SuiteConfiguration.class).getAeLogs();
        // Drops one trailing separator so the join yields a single one, e.g. "/opt/logs/" and
        // "/app.log" give "/opt/logs/app.log".
        if (suiteLogs.endsWith(File.separator)) {
            suiteLogs = suiteLogs.substring(0, suiteLogs.length() - 1);
        }
        String fullPath = suiteLogs + path;

        File fileToTest = new File(fullPath);
        ZipUtils zipUtils = new ZipUtils();

        boolean included;
        String message;
        // Only the first matcher is consulted, and the outcome depends on the kind of that one
        // matcher rather than on all rules; an empty result means no rule matched.
        Optional<FileMatcher> optionalMatcher = zipUtils.getFirstMatcher(fileToTest);
        if (!optionalMatcher.isPresent()) {
            included = false;
            message = NO_MATCH;
        } else {
            FileMatcher matcher = optionalMatcher.get();
            // A match by an ExclusionFileMatcher means the file is rejected, and the message names
            // that rule through its toString.
            if (matcher instanceof ExclusionFileMatcher) {
                included = false;
                message = String.format(EXCLUDED_MATCHER, matcher.toString());
            } else {
                included = true;
                message = String.format(INCLUDED_MATCHER, matcher.toString());
            }
        }
        return Type.MAP.valueOf(ImmutableDictionary.of(INCLUDED_KEY,
                Type.BOOLEAN.valueOf(included ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE), MESSAGE_KEY,
                Type.STRING.valueOf(message)));
    }

    @Override
    protected boolean getFeatureToggleValue() {
        FeatureToggleConfiguration featureToggleConfiguration = ConfigurationFactory
                .getConfiguration(FeatureToggleConfiguration.class);
        // The function is enabled when either engineering features or home features are switched
        // on.
        return featureToggleConfiguration.enableAppianEngineeringFeatures()
                || featureToggleConfiguration.areHomeFeaturesEnabled();
    }
}
