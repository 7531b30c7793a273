/*
 * Marks the run returned by getLast as being at the report-viewing step through the base setup,
 * which stamps its start and heartbeat times and saves it; execute always returns true.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ViewReportStep extends PipelineStep {
    public ViewReportStep(HealthCheckService healthCheckService) {
        super(healthCheckService);
    }

    @Override
    public boolean execute(User currentUser) {
        setUpHealthCheckForExecution(currentUser);
        return true;
    }

    @Override
    protected HealthCheck.Step getStep() {
        return HealthCheck.Step.VIEW_REPORT;
    }

    @Override
    ErrorCode getGenericErrorCode() {
        return ErrorCode.VIEW_REPORT_GENERAL_ERROR;
    }
}
