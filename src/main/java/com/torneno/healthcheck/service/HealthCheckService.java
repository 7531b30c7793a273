/*
 * Declares the operations on health-check run records: creating and updating runs, advancing a
 * run's heartbeat, looking up the running, latest, latest completed and latest scheduled runs,
 * listing old runs, deleting, counting and checking for cancellation.
 */
package com.torneno.healthcheck.service;

import com.torneno.healthcheck.persistence.HealthCheck;

import java.util.List;

public interface HealthCheckService {
    public Long create(HealthCheck healthCheck);
    public HealthCheck get(Long id);
    public List<HealthCheck> getAll();
    public void update(HealthCheck healthCheck);
    public boolean updateHeartBeat(HealthCheck healthCheck, Long lastHeartbeat, String hostname);
    public Boolean isRunning();
    public HealthCheck getRunning();
    public HealthCheck getLast();
    public HealthCheck getLastCompleted();
    public HealthCheck getLastScheduledCompleted();
    public HealthCheck getLastScheduled();
    public List<HealthCheck> getOldRuns(int newRunsCount);
    public void deleteAll();
    public boolean isCancelled();
    public long count();
}
