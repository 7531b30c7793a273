// Stand-in for the host platform, not the host: the proxy configuration's helpers; its settings are
// in ProxyConfigurationData.
package com.torneno.suite.cfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ProxyConfiguration {
    private ProxyConfiguration() {
    }

    /**
     * Matches a host against an excluded-hosts list: entries separated by '|' or ',', compared
     * without case, where '*' stands for any run of characters (e.g. "*.example|localhost").
     */
    public static final class ExcludedHostsUtil {
        private final List<Pattern> patterns = new ArrayList<>();

        public ExcludedHostsUtil(String excludedHosts) {
            if (excludedHosts == null) {
                return;
            }
            for (String entry : excludedHosts.split("[|,]")) {
                String host = entry.trim().toLowerCase(Locale.ROOT);
                if (!host.isEmpty()) {
                    StringBuilder regex = new StringBuilder();
                    String[] parts = host.split("\\*", -1);
                    for (int i = 0; i < parts.length; i++) {
                        regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
                    }
                    patterns.add(Pattern.compile(regex.toString()));
                }
            }
        }

        public boolean isMatch(String host) {
            if (host == null) {
                return false;
            }
            String candidate = host.toLowerCase(Locale.ROOT);
            return patterns.stream().anyMatch(p -> p.matcher(candidate).matches());
        }
    }
}
