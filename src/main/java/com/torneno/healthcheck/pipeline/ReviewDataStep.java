/*
 * Moves the run returned by getRunning into data review. It sets the step, clears the heartbeat,
 * stamps dataReviewStartTs, saves the record and emails that the data is ready for review. execute
 * returns true even when there is no running check and nothing happens.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ReviewDataStep extends PipelineStep {

    private final HealthCheckEmailNotifier healthCheckEmailNotifier;

    public ReviewDataStep(HealthCheckService healthCheckService,
            HealthCheckEmailNotifier healthCheckEmailNotifier) {
        super(healthCheckService);
        this.healthCheckEmailNotifier = healthCheckEmailNotifier;
    }

    @Override
    public boolean execute(User currentUser) {
        setUpHealthCheckForExecution(currentUser);
        return true;
    }

    @Override
    protected void setUpHealthCheckForExecution(User currentUser) {
        // Replaces the base setup entirely, so lastStepStartTs is not stamped for this step.
        runningHealthCheck = healthCheckService.getRunning();

        if (runningHealthCheck != null) {
            runningHealthCheck.setStep(getStep());
            runningHealthCheck.setHeartBeatTs(null);
            // Read later by the request step to compute how long the review took.
            runningHealthCheck.setDataReviewStartTs(System.currentTimeMillis());

            healthCheckService.update(runningHealthCheck);
            healthCheckEmailNotifier.sendEmailDataReview(runningHealthCheck);
        }
    }

    @Override
    protected HealthCheck.Step getStep() {
        return HealthCheck.Step.REVIEW_DATA;
    }

    @Override
    ErrorCode getGenericErrorCode() {
        return ErrorCode.REVIEW_DATA_GENERAL_ERROR;
    }
}
