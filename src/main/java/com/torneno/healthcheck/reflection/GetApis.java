/*
 * Contract for a source of collected Api values; PluginApiExprEditor implements it.
 */
package com.torneno.healthcheck.reflection;

import java.util.Set;

public interface GetApis {
  Set<Api> getApis();
}
