// Stand-in for the host platform, not the host: runs a subclass's logging task once per period
// (getLogPeriodMs) on a daemon thread, skipping a period when the subclass says logging is off.
// As a Spring bean it starts when the context is ready and stops when it closes; the data-metrics
// loggers get their CSV files (DataMetricsLogConfigurator) on start.
package com.torneno.common.monitoring;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractLogScheduler implements InitializingBean, DisposableBean {
    private static final Logger LOG = Logger.getLogger(AbstractLogScheduler.class);

    private ScheduledExecutorService executor;

    protected abstract Runnable getLoggingRunnable();

    protected abstract boolean isLoggingEnabled();

    protected abstract long getLogPeriodMs();

    /** Starts logging once per period, the first time one period from now. Does nothing if started. */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        DataMetricsLogConfigurator.configure();
        long period = Math.max(1L, getLogPeriodMs());
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleAtFixedRate(this::logNow, period, period, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** One period's work, at once: logs when logging is enabled. A failure is logged and not thrown. */
    public void logNow() {
        try {
            if (isLoggingEnabled()) {
                getLoggingRunnable().run();
            }
        } catch (RuntimeException e) {
            LOG.error("Logging by " + getClass().getSimpleName() + " failed", e);
        }
    }

    @Override
    public void afterPropertiesSet() {
        start();
    }

    @Override
    public void destroy() {
        stop();
    }
}
