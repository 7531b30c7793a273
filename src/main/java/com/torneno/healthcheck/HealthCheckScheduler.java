/*
 * Runs every MonitorTask on a fixed-rate background timer, as an admin and with the site's primary
 * locale. The constructor picks the period and starts the timer at once, with the first tick one
 * period later; each tick passes the same timestamp to all tasks in list order. shutdown stops the
 * timer.
 */
package com.torneno.healthcheck;

import com.torneno.ap2.portal.SiteLocaleSettingsProvider;
import com.torneno.expr.server.environment.ServerInsideWebAppDetector;
import com.torneno.healthcheck.monitorTask.MonitorTask;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class HealthCheckScheduler {

  /**
   * 300000 ms is five minutes, used inside an application server; 2000 ms applies anywhere else.
   */
  private static final int TIME_FREQUENCY_MS = 300000;
  private static final int TIME_FREQUENCY_MS_TEST = 2000;
  private static final Logger LOG = Logger.getLogger(HealthCheckScheduler.class);

  private final SiteLocaleSettingsProvider localeSettingsProvider;
  private final List<MonitorTask> monitorTasks;
  private long timeFrequency;
  private Timer timer;

  public HealthCheckScheduler(
      SiteLocaleSettingsProvider localeSettingsProvider,
      List<MonitorTask> monitorTasks) {
    this.localeSettingsProvider = localeSettingsProvider;
    this.monitorTasks = monitorTasks;
    ServerInsideWebAppDetector serverInsideWebAppDetector = new ServerInsideWebAppDetector();
    timeFrequency = serverInsideWebAppDetector.isWithinApplicationServer() ? TIME_FREQUENCY_MS : TIME_FREQUENCY_MS_TEST;
    startTimer();
  }

  private void startTimer() {
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        long now = new Date().getTime();
        executeTasks(now);
      }
    };
    // Cancels any earlier timer so only one schedule runs; in the shown code only the constructor
    // calls this, while timer is still null.
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
    // Timer threads are non-daemon by default, so this timer keeps running until shutdown cancels it.
    timer = new Timer("HealthCheckHeartBeat");
    // At a fixed rate, ticks that start late are run in quick succession to catch up instead of
    // shifting the schedule.
    timer.scheduleAtFixedRate(task, timeFrequency, timeFrequency);
  }

  private void executeTasks(Long now) {
    try {
      Locale primaryLocale = localeSettingsProvider.get()
          .getPrimaryLocale();
      // An exception from one task stops the remaining tasks for that tick, because the loop runs
      // inside this callback; the returned false is discarded.
      SpringSecurityContextHelper.runAsAdminOverrideLocalePropagateException(primaryLocale, () -> {
        for (MonitorTask monitorTask : monitorTasks) {
          monitorTask.executeTask(now);
        }
        return false;
      });
    } catch (Throwable e) {
      LOG.error("Monitoring task Error: " + e);
    }
  }

  /** Stops the timer; the context calls it when it closes. */
  public void shutdown() {
    timer.cancel();
  }

  long getTimeFrequency() {
    return timeFrequency;
  }

}
