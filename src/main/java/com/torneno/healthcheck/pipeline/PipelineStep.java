/*
 * Base class for the stages of a health check run. Each subclass names its stage in getStep, does
 * its work in execute and supplies a fallback error code. The shared runningHealthCheck record is
 * loaded from HealthCheckService by setUpHealthCheckForExecution or a subclass override, changed
 * in memory, and written back with update. Setup must therefore run before finishHealthCheck or
 * any other method that reads the record.
 */
package com.torneno.healthcheck.pipeline;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.kougar.driver.AeHome;
import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;

public abstract class PipelineStep {

	private static final Logger LOG = Logger.getLogger(PipelineStep.class);

	protected final HealthCheckService healthCheckService;
	protected HealthCheck runningHealthCheck;
	protected String outputPath;
	protected Long dataCollectionZipDocumentId;

	public PipelineStep(HealthCheckService healthCheckService) {
		this.healthCheckService = healthCheckService;
		try {
			// If the folder cannot be found or created, the error is only logged and outputPath
			// stays null, so construction does not fail because of it.
			outputPath = getHealthCheckCollectionFolder().getPath();
		} catch (IOException e) {
			LOG.error("Error getting Health Check Collection Folder path", e);
		}
	}

	protected void setUpHealthCheckForExecution(User currentUser) {
		// The base version ignores currentUser. It stamps the step start and heartbeat times on
		// the run returned by getLast and saves both in one update.
		runningHealthCheck = healthCheckService.getLast();
		runningHealthCheck.setLastStepStartTs(System.currentTimeMillis());
		runningHealthCheck.setStep(getStep());
		runningHealthCheck.setHeartBeatTs(System.currentTimeMillis());

		healthCheckService.update(runningHealthCheck);
	}

	void resetHeartBeat() {
		// Reloads the run before clearing it, so the cleared heartbeat is written to the record
		// getLast returns now rather than the one loaded at setup.
		runningHealthCheck = healthCheckService.getLast();
		runningHealthCheck.setHeartBeatTs(null);
		healthCheckService.update(runningHealthCheck);
	}

	protected abstract boolean execute(User currentUser);

	protected abstract HealthCheck.Step getStep();

	protected void finishHealthCheck(Long analysisReportId, HealthCheck.Status status) {
		runningHealthCheck.setReportDoc(analysisReportId);
		runningHealthCheck.setEndTs(System.currentTimeMillis());
		runningHealthCheck.setStatus(status);
		// Copies the run's own id into statusConstraint whenever a run finishes, whatever the
		// status.
		runningHealthCheck.setStatusConstraint(runningHealthCheck.getId());
		runningHealthCheck.setHeartBeatTs(null);
		healthCheckService.update(runningHealthCheck);
		
		// Only CANCELLED and COMPLETED are counted; any other status is saved without a metric.
		if (status == HealthCheck.Status.CANCELLED) {
			ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.overallRun.canceled", 1L);
		} else if (status == HealthCheck.Status.COMPLETED) {
			ProductMetricsAggregatedDataCollector.recordData("adminConsole.healthCheck.performance.overallRun.success", 1L);
		}
	}

	abstract ErrorCode getGenericErrorCode();

	/**
	 * Maps 401, 500, 404 and 502 to their own forum error codes; every other value, including 200,
	 * falls back to DATA_ANALYSIS_GENERAL_ERROR. The comparison unboxes the Integer, so a null
	 * argument throws NullPointerException.
	 */
	protected ErrorCode getErrorCode(Integer httpStatusCode) {
		if (httpStatusCode == HttpStatus.UNAUTHORIZED.value()) {
			return ErrorCode.HEALTH_CHECK_FORUM_CREDENTIALS_ERROR;
		} else if (httpStatusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
			return ErrorCode.HEALTH_CHECK_FORUM_DOWN_ERROR;
		} else if (httpStatusCode == HttpStatus.NOT_FOUND.value()) {
			return ErrorCode.HEALTH_CHECK_FORUM_TIMEOUT_ERROR;
		} else if (httpStatusCode == HttpStatus.BAD_GATEWAY.value()) {
			return ErrorCode.HEALTH_CHECK_FORUM_BAD_GATEWAY;
		}else {
			return ErrorCode.DATA_ANALYSIS_GENERAL_ERROR;
		}
	}

	
	private File getHealthCheckCollectionFolder() throws IOException {
		File base = AeHome.getAeHome();
		String subFolder = "logs/health-check";
        File file = new File(base, subFolder);
		if (!file.exists()) {
			boolean created = file.mkdirs();
			if (!created) {
				throw new IOException("Could not create directoryhealth-check");
			}
		}
		return file;
	}

}
