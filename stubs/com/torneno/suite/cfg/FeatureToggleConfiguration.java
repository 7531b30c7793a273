// Stand-in for the host platform, not the host: the feature toggles, read from the settings file
// on each call as featureToggle.<name>.
package com.torneno.suite.cfg;

public class FeatureToggleConfiguration {
    public static final String ENGINEERING_FEATURES_KEY = "featureToggle.appianEngineeringFeatures";
    public static final String HOME_FEATURES_KEY = "featureToggle.homeFeatures";
    public static final String FORUM_FOR_HEALTH_CHECK_KEY = "featureToggle.forumForHealthCheck";

    /** Default false. */
    public boolean enableAppianEngineeringFeatures() {
        return ConfigurationFactory.getBooleanSetting(ENGINEERING_FEATURES_KEY, false);
    }

    /** Default false. */
    public boolean areHomeFeaturesEnabled() {
        return ConfigurationFactory.getBooleanSetting(HOME_FEATURES_KEY, false);
    }

    /** Whether the production analysis service is used rather than the development one; default true. */
    public boolean isForumForHealthCheckEnabled() {
        return ConfigurationFactory.getBooleanSetting(FORUM_FOR_HEALTH_CHECK_KEY, true);
    }
}
