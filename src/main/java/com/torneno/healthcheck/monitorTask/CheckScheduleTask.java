/*
 * Starts scheduled health checks from the configured start date and weekly frequency. Each tick
 * first re-reads the configuration through checkSchedule, which recomputes nextScheduledTime when
 * either value changes. executeTask then fires a run if the tick lands within five minutes after
 * that time and advances it one period, or recomputes it if the window was missed. The fields hold
 * the last configuration seen and the pending time, so one instance must be reused across ticks.
 */
package com.torneno.healthcheck.monitorTask;

import com.torneno.healthcheck.controller.HealthCheckController;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suite.cfg.HealthCheckConfiguration;

import java.util.Date;
import java.util.Objects;

public class CheckScheduleTask implements MonitorTask {
  private static final Long ONE_WEEK_IN_MILLIS = 604800000L;
  private static final Long FIVE_MINUTE_IN_MILLIS = 300000L;
  private final HealthCheckController healthCheckController;
  private final HealthCheckConfiguration healthCheckConfiguration;
  private final HealthCheckService healthCheckService;
  private Date startDateTime = null;
  private long weeklyFrequency = 0L;
  private long frequencyInMilliSeconds = 0L;
  private long nextScheduledTime;

  CheckScheduleTask(HealthCheckController healthCheckController,
                    HealthCheckConfiguration healthCheckConfiguration,
                    HealthCheckService healthCheckService) {
    this.healthCheckController = healthCheckController;
    this.healthCheckConfiguration = healthCheckConfiguration;
    this.healthCheckService = healthCheckService;
  }

  @Override
  public void executeTask(long now) {
    if (!healthCheckConfiguration.isSchedulingEnabled()) {
      return;
    }
    checkSchedule(now);
    // allow new run to start up if you are within 5 min of scheduled time
    if (nextScheduledTime < now) {
      if (nextScheduledTime + FIVE_MINUTE_IN_MILLIS > now) {
        HealthCheck lastHealthCheck = healthCheckService.getLastScheduled();
        // onDifferentSchedule short-circuits on a null last run, so getStartTs is only read when
        // one exists; a run on the same schedule that started in the last ten minutes blocks a
        // second start.
        if(onDifferentSchedule(lastHealthCheck) || lastHealthCheck.getStartTs() + 2*FIVE_MINUTE_IN_MILLIS < now){
          healthCheckController.startScheduledHealthCheck();
        }
        // Advancing even when no run starts keeps the same slot from firing again on the next
        // tick.
        nextScheduledTime += frequencyInMilliSeconds;

      } else {
        nextScheduledTime = calculateNextScheduledTime(now, startDateTime, frequencyInMilliSeconds);
      }
    }
  }

  //check if last scheduled health check was run on a different schedule (or if there is no previous scheduled health check
  private boolean onDifferentSchedule(HealthCheck lastScheduledHealthCheck){
    return lastScheduledHealthCheck == null ||
        !Objects.equals(lastScheduledHealthCheck.getScheduledFrequency(),
            healthCheckConfiguration.getFrequency()) ||
        !Objects.equals(lastScheduledHealthCheck.getScheduledStartTs(),
            healthCheckConfiguration.getStartingDateTime().getTime());
  }
  
  private boolean checkSchedule(long now) {
    Date currentStartDateTime = healthCheckConfiguration.getStartingDateTime();
    long currentWeeklyFrequency = healthCheckConfiguration.getFrequency();
    // Dates are compared by reference, so a new Date object from the configuration counts as a
    // change and resets the schedule.
    if ((currentStartDateTime != startDateTime) || (currentWeeklyFrequency != weeklyFrequency)) {
      startDateTime = currentStartDateTime;
      weeklyFrequency = currentWeeklyFrequency;
      frequencyInMilliSeconds = ONE_WEEK_IN_MILLIS * weeklyFrequency;
      nextScheduledTime = calculateNextScheduledTime(now, startDateTime, frequencyInMilliSeconds);
      return true;
    }
    return false;
  }

  public long calculateNextScheduledTime(long now, Date startingDateTime, long frequencyInMillis) {
    long initialStarting = startingDateTime.getTime();
    long bufferedNow = now - FIVE_MINUTE_IN_MILLIS;          //allow start window of 5 min before scheduled time
    long delay = initialStarting - bufferedNow;
    if (delay < 0) {
      // Example: start 100,000,000, one-week frequency 604,800,000, now 1,000,000,000 gives
      // bufferedNow 999,700,000, delay -899,700,000 and floorDiv -2, so the result is
      // 1,309,600,000, the first occurrence not before bufferedNow. A zero frequency makes
      // floorDiv throw ArithmeticException here.
      delay = Math.floorDiv(delay, frequencyInMillis) * -1 * frequencyInMillis;
      return initialStarting + delay;
    }
    return initialStarting;
  }

  //rely on this for testing only
  Long getNextScheduledTime(){
    return this.nextScheduledTime;
  }
}
