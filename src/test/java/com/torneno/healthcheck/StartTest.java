/*
 * Checks start-up behaviour: the status function answers before any run, and the
 * HealthCheckScheduler timer survives an exception from its locale lookup and ends with the
 * context.
 */
package com.torneno.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.ap2.portal.SiteLocaleSettings;
import com.torneno.ap2.portal.SiteLocaleSettingsProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class StartTest extends HostTestSupport {
    @Test
    public void statusFunctionAnswersThroughTheFunctionSupplierBeforeAnyRun() throws Exception {
        // With no run, only running and success appear, and both are false.
        assertEquals("[running:false, success:false]", function("healthCheck_dataCollectionStatus_function").toString());
    }

    @Test
    public void monitorTimerOutlivesAFailedLocaleLookupAndStopsWithTheContext() throws Exception {
        AtomicInteger lookups = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        HealthCheckScheduler scheduler = new HealthCheckScheduler(new SiteLocaleSettingsProvider() {
            @Override
            public SiteLocaleSettings get() {
                // Only the first lookup throws; later ones delegate, and the latch shows a
                // listener still ran after the failure.
                if (lookups.getAndIncrement() == 0) {
                    throw new IllegalStateException("locale settings unavailable");
                }
                return super.get();
            }
        }, List.of(now -> ran.countDown()));
        try {
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        } finally {
            scheduler.shutdown();
        }

        // Heartbeat timer threads still alive after this scheduler's shutdown must each end within
        // 5 s of the context closing.
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("HealthCheckHeartBeat") && t.isAlive()).toList();
        assertFalse(timers.isEmpty());
        context.close();
        for (Thread timer : timers) {
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }
}
