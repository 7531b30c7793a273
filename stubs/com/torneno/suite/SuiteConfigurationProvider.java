// Stand-in for the host platform, not the host: the provider of the suite configuration, a bean the
// module passes on to the documentation link function; nothing calls anything on it.
package com.torneno.suite;

public class SuiteConfigurationProvider {
}
