package com.torneno.healthcheck.collectors;

import com.torneno.healthcheck.DataCollectionController;
import com.torneno.healthcheck.HostTestSupport;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.service.HealthCheckService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Runs collectors of the started context through DataCollectionController, as DataCollectionStep does. */
public abstract class CollectorTestSupport extends HostTestSupport {
    protected HealthCheck run;

    protected HealthCheckService service() {
        return context.getBean(HealthCheckService.class);
    }

    /** The open run (made on first use), stored with the status given. */
    protected HealthCheck run(HealthCheck.Status status) {
        if (run == null) {
            run = new HealthCheck();
            run.setStartTs(System.currentTimeMillis());
            run.setStep(HealthCheck.Step.DATA_COLLECTION);
            // -1 marks an open run, as in RunLifecycleTest.storedRun.
            run.setStatusConstraint(-1L);
            run.setIsScheduled(false);
            run.setStatus(status);
            service().create(run);
        }
        run.setStatus(status);
        service().update(run);
        return run;
    }

    /** Runs the registered collectors of these types, in the context's order; returns how many finished. */
    protected int collect(Class<?>... types) {
        // Keeps the context's order; isInstance also matches subclasses of the types given.
        List<Collector> collectors = context.getBeanProvider(Collector.class).orderedStream()
                .filter(c -> Arrays.stream(types).anyMatch(t -> t.isInstance(c))).collect(Collectors.toList());
        // Reuses the test's run whatever its status; otherwise one is made as RUNNING.
        return new DataCollectionController(out().getPath(), collectors, service(), run != null ? run : run(HealthCheck.Status.RUNNING)).run();
    }
}
