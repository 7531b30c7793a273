/*
 * Immutable pairing of a process Connection with a flag telling whether that connection is an
 * exception flow; both are fixed at construction and only read back.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.suiteapi.process.Connection;

public class ConnectionWithExceptionFlowFlag {

  private final Connection connection;
  private final boolean isExceptionFlow;

  public ConnectionWithExceptionFlowFlag(Connection connection, boolean isExceptionFlow) {
    this.connection = connection;
    this.isExceptionFlow = isExceptionFlow;
  }

  public Connection getConnection() {
    return connection;
  }

  public boolean isExceptionFlow() {
    return isExceptionFlow;
  }
}
