/*
 * Implements the health-check service over a DAO, with a cache that keeps the result of getLast
 * under one key. create lets only one run be RUNNING at a time: it refuses a new run unless the
 * current one has outlived a two-hour grace period, and in that case it marks the old run FAILED
 * before inserting. create and update clear the cache, so the next getLast reads from the DAO
 * again. updateHeartBeat combines a row write lock with a compare of the last seen heartbeat, so
 * only a caller holding the current heartbeat value can advance it.
 */
package com.torneno.healthcheck.service;

import com.torneno.cache.Cache;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.persistence.HealthCheckDao;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public class HealthCheckServiceImpl implements HealthCheckService {
    /**
     * Returned by create in place of a generated id when another run is still RUNNING and within
     * the grace period.
     */
    public final static Long FAILED_TO_CREATE_ID = Long.valueOf(-1);
    public final static int EXPIRE_TIME_INSIDE_WEBAPP_MS = 60000;
    public final static int EXPIRE_TIME_FOR_TEST_MS = 5000;
    /**
     * The only key used in lastHealthCheckCache, so the cache holds at most the latest health
     * check.
     */
    private final static String LAST_HEALTH_CHECK_CACHE_KEY = "lastHealthCheckCacheKey";
    /**
     * 2 * 3600000 = 7200000 ms, or 2 hours. It is compared against millisecond timestamps.
     */
    private final static Long GRACE_PERIOD_IN_MILLIS = 2 * 3600000L;//Assume running for more than 2 hours is an error
    private HealthCheckDao healthCheckDao;
    /**
     * Read by getLast and cleared by create and update.
     */
    private final Cache lastHealthCheckCache;

    public HealthCheckServiceImpl(HealthCheckDao healthCheckDao, Cache lastHealthCheckCache) {
        this.healthCheckDao = healthCheckDao;
        this.lastHealthCheckCache = lastHealthCheckCache;
    }

    private void invalidateCache() {
        lastHealthCheckCache.clear();
    }

    @Override
    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public Long create(HealthCheck healthCheck) {
        // Worked case: the running row started at T and the new run's startTs is T+3h, so 3h > 2h
        // and the old row is failed and replaced. At T+1h, -1 is returned and nothing is inserted.
        HealthCheck runningHealthCheck = healthCheckDao.getRunning();
        if (runningHealthCheck != null && HealthCheck.Status.RUNNING.equals(runningHealthCheck.getStatus())) {
            if (isError(runningHealthCheck, healthCheck.getStartTs())) {
                runningHealthCheck.setStatus(HealthCheck.Status.FAILED);
                runningHealthCheck.setStatusConstraint(runningHealthCheck.getId());
                healthCheckDao.update(runningHealthCheck);
                // Flushing sends the FAILED update to the database before the new row is inserted
                // in the same transaction.
                healthCheckDao.flush();
                return createHealthCheckAndInvalidateCache(healthCheck);
            }
            return FAILED_TO_CREATE_ID;
        }
        return createHealthCheckAndInvalidateCache(healthCheck);
    }

    private Long createHealthCheckAndInvalidateCache(HealthCheck healthCheck) {
        Long id = (Long)healthCheckDao.create(healthCheck);
        invalidateCache();
        return id;
    }

    @Override
    @Transactional
    public HealthCheck get(Long id) {
        return healthCheckDao.get(id);
    }

    @Override
    @Transactional
    public List<HealthCheck> getAll() {
        return healthCheckDao.getAll();
    }

    @Override
    @Transactional
    public void update(HealthCheck healthCheck) {
        // Clearing the cache here means any later getLast reloads the row instead of serving the
        // pre-update copy.
        invalidateCache();
        healthCheckDao.update(healthCheck);
    }

    @Override
    @Transactional
    public boolean updateHeartBeat(HealthCheck healthCheck, Long lastHeartBeat, String hostname) {
        // The write lock serialises concurrent heartbeats on one row. Together with the compare
        // below, only the caller whose lastHeartBeat still matches the stored value wins. A caller
        // whose value is stale, null or for a missing row gets false and changes nothing.
        HealthCheck lockedHealthCheck = healthCheckDao.getWriteLock(healthCheck.getId());
        if (lockedHealthCheck != null) {
            Long currentHeartBeat = lockedHealthCheck.getHeartBeatTs();
            if (lastHeartBeat != null && lastHeartBeat.equals(currentHeartBeat)) {
            	long newHeartBeat = System.currentTimeMillis();
                lockedHealthCheck.setHeartBeatTs(newHeartBeat);
                lockedHealthCheck.setServerName(hostname);
                // Going through update also clears the last-health-check cache.
                update(lockedHealthCheck);
                // The caller's object is given the new timestamp so that its next call passes the
                // equality check.
                healthCheck.setHeartBeatTs(newHeartBeat);
                healthCheck.setServerName(hostname);
                return true;
            }
        }
        return false;
    }

    @Override
    @Transactional
    public Boolean isRunning() {
        HealthCheck latestHealthCheck = healthCheckDao.getRunning();
        // A row still marked RUNNING but started more than two hours ago counts as not running
        // here, which matches the case in which create would replace it.
        return latestHealthCheck != null && HealthCheck.Status.RUNNING.equals(latestHealthCheck.getStatus())
        		&& !isError(latestHealthCheck, System.currentTimeMillis());
    }

    /**
     * The comparison is strict, so a run exactly 7200000 ms old is not yet an error. Any status
     * other than RUNNING is never an error.
     */
    private boolean isError(HealthCheck healthCheck, long timeInMillis) {
        HealthCheck.Status status = healthCheck.getStatus();
        return HealthCheck.Status.RUNNING.equals(status) && timeInMillis - healthCheck.getStartTs() > GRACE_PERIOD_IN_MILLIS;
    }

    @Override
    @Transactional
    public HealthCheck getRunning() {
        return healthCheckDao.getRunning();
    }

    @Override
    @Transactional
    public HealthCheck getLast() {
    	// On a cache miss the DAO result is loaded and stored under the single key. The cache
    	// attributes make the entry time out after 60 seconds idle, which is a second way the
    	// entry goes away besides the explicit clears.
    	return (HealthCheck)lastHealthCheckCache.computeIfAbsent(LAST_HEALTH_CHECK_CACHE_KEY, k->healthCheckDao.getLast());
    }

    @Override
    @Transactional
    public HealthCheck getLastCompleted() {
        return healthCheckDao.getLastCompleted();
    }

    @Override
    @Transactional
    public HealthCheck getLastScheduledCompleted() {
        return healthCheckDao.getLastScheduledCompleted();
    }

    @Override
    @Transactional
    public HealthCheck getLastScheduled() {
        return healthCheckDao.getLastScheduled();
    }

    @Override
    @Transactional
    public List<HealthCheck> getOldRuns(int newRunsCount) {
        return healthCheckDao.getOldRuns(newRunsCount);
    }

    @Override
    @Transactional
    public void deleteAll() {
        healthCheckDao.deleteAll();
    }

	@Override
	@Transactional
	public boolean isCancelled() {
		// Reads through the cached getLast. The answer therefore reflects the latest run as last
		// loaded, and it is true only for the CANCELLING status.
		return getLast().getStatus().equals(HealthCheck.Status.CANCELLING);
	}

	@Override
	@Transactional
	public long count() {
		return healthCheckDao.count();
	}
}
