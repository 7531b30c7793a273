/*
 * Per-tick callback; now is epoch milliseconds, compared with stored timestamps.
 */
package com.torneno.healthcheck.monitorTask;

public interface MonitorTask {

  void executeTask(long now);
}
