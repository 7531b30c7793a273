/*
 * Carries the production flag and the analysis credentials copied from HealthCheckConfiguration in
 * an object that has getters only and is built through its Builder; requestAnalysis reports
 * whether both credentials are present.
 */
package com.torneno.healthcheck;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.suite.cfg.HealthCheckConfiguration;

public final class HealthCheckConfigurationContext {

  private boolean isProduction;
  private String username;
  private String password;

  public boolean isProduction() {
    return isProduction;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Copies the three settings at call time, so later changes to hcConfig do not reach the returned
   * context.
   */
  public static HealthCheckConfigurationContext generateCurrentContext(HealthCheckConfiguration hcConfig) {
    return new HealthCheckConfigurationContext.Builder().withIsProduction(hcConfig.isProduction())
        .withPassword(hcConfig.getPassword())
        .withUsername(hcConfig.getUsername())
        .build();
  }

  /**
   * True only when username and password are both non-null and non-empty.
   */
  public boolean requestAnalysis() {
    return !Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password);
  }

  /**
   * Fields that are never set default to false and null, which makes requestAnalysis return false.
   */
  public static class Builder {
    private boolean isProduction;
    private String username;
    private String password;

    public Builder withIsProduction(boolean isProduction) {
      this.isProduction = isProduction;
      return this;
    }

    public Builder withUsername(String username) {
      this.username = username;
      return this;
    }

    public Builder withPassword(String password) {
      this.password = password;
      return this;
    }

    public HealthCheckConfigurationContext build() {
      return new HealthCheckConfigurationContext(this);
    }
  }

  private HealthCheckConfigurationContext() {
  }

  private HealthCheckConfigurationContext(Builder builder) {
    isProduction = builder.isProduction;
    username = builder.username;
    password = builder.password;
  }
}
