/*
 * Final pipeline step: after the common setup it emails that the health check zip is available,
 * then marks the health check COMPLETED, and always reports success.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.healthcheck.notifications.HealthCheckEmailNotifier;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class DownloadZipStep extends PipelineStep {
    private final HealthCheckEmailNotifier healthCheckEmailNotifier;

    public DownloadZipStep(HealthCheckService healthCheckService, HealthCheckEmailNotifier healthCheckEmailNotifier) {
        super(healthCheckService);
        this.healthCheckEmailNotifier = healthCheckEmailNotifier;
    }

    @Override
    public boolean execute(User currentUser) {
        setUpHealthCheckForExecution(currentUser);

        // The email goes out before finishHealthCheck, using the record getRunning returns while
        // this run is still in progress.
        healthCheckEmailNotifier.sendEmailZipAvailable(healthCheckService.getRunning());
        finishHealthCheck(null, HealthCheck.Status.COMPLETED);

        return true;
    }

    @Override
    protected HealthCheck.Step getStep() {
        return HealthCheck.Step.DOWNLOAD_ZIP;
    }

    @Override
    ErrorCode getGenericErrorCode() {
        return ErrorCode.DOWNLOAD_ZIP_GENERAL_ERROR;
    }
}
