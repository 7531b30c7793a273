/*
 * Thread that runs a given sequence of pipeline steps in order, looking each up in the step map
 * and running it with the current user. It stops at the first step that returns false or throws; a
 * throw is also reported to the error handler with that step's generic error code. Afterwards it
 * resets the heartbeat of the last step attempted and clears the running flag.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.healthcheck.HealthCheckErrorHandler;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.reporters.AbstractReporter;
import com.torneno.security.user.User;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public class HealthCheckPipelineThread extends Thread {
  private static final Logger LOG = Logger.getLogger(HealthCheckPipelineThread.class);

  private final HealthCheck.Step[] steps;
  private final Map<HealthCheck.Step, PipelineStep> stepMap;
  private final HealthCheckErrorHandler healthCheckErrorHandler;
  /**
   * Volatile so a thread calling isRunning sees the flag this thread sets and clears.
   */
  private volatile boolean running;
  private User currentUser;

  public HealthCheckPipelineThread(HealthCheck.Step[] steps, Map<HealthCheck.Step, PipelineStep> stepMap,
      HealthCheckErrorHandler healthCheckErrorHandler, User currentUser) {
    // The array is copied here and in getSteps, so callers cannot change the run order through a
    // shared array.
    this.steps = Arrays.copyOf(steps, steps.length);
    this.stepMap = stepMap;
    this.healthCheckErrorHandler = healthCheckErrorHandler;
    this.currentUser = currentUser;
  }

  @Override
  public void run() {
    running = true;
    PipelineStep currentStep = null;

    for (HealthCheck.Step step : steps) {
      currentStep = stepMap.get(step);
      try {
        LOG.info(
            "Starting Step: " + currentStep.getStep().name() + " Timestamp: " + ZonedDateTime.now().format(AbstractReporter.DATE_FORMAT));
        boolean success = currentStep.execute(currentUser);
        if (success) {
          LOG.info(
              "Finishing Step: " + currentStep.getStep().name() + " Timestamp: " + ZonedDateTime.now().format(AbstractReporter.DATE_FORMAT));
        } else {
          LOG.error(currentStep.getClass().getName() + " failed. Stopping the thread now.");
          break;
        }
      } catch (Exception e) {
        LOG.error("Failed to run health check thread: " + e);
        healthCheckErrorHandler.handleError(currentStep.getGenericErrorCode());
        break;
      }
    }
    // Null only when the steps array is empty; otherwise this is the last step tried, whether it
    // succeeded, returned false or threw.
    if (currentStep != null) {
      currentStep.resetHeartBeat();
    }
    running = false;
  }

  public HealthCheck.Step[] getSteps() {
    return Arrays.copyOf(steps, steps.length);
  }

  public boolean isRunning() {
    return running;
  }
}
