/*
 * Checks how the data-collection step reports on its collectors. The first test stores a data
 * store entity that the entity collector cannot handle. It then expects one collectors-report row
 * per Collector bean, with only that collector flagged, a summary row of total, total minus one
 * and true, and the same run count saved on the last health check. The second test blocks the
 * collectors CSV, yet expects the step to succeed and its summary to count every collector as run
 * with no problems.
 */
package com.torneno.healthcheck.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.collectors.contentCollectors.DataStoreEntityCollector;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.pipeline.DataCollectionStep;
import com.torneno.security.user.User;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.external.config.content.DataStoreConfigContent;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class DataCollectionReportingTest extends CollectorTestSupport {
    @Test
    public void theStepReportsEveryCollectorAndCountsAFailingOneAsNotRun() throws Exception {
        // an entity whose datatype is unknown makes the entity collector fail
        DataStoreConfigContent broken = new DataStoreConfigContent(new PersistedDataStoreConfig("ds", "Broken", "jdbc/X")
                .addEntity(new PersistedEntity("e", "lost", 424242L)));
        // The broken content has to exist before the step runs so that the entity collector reads
        // it during collection.
        context.getBean(LegacyServiceProvider.class).getContentService().create(broken, null);
        // The expectations are derived from the number of Collector beans in the context, so
        // adding or removing a collector does not break the test.
        int total = context.getBeansOfType(Collector.class).size();
        run(HealthCheck.Status.RUNNING);

        context.getBean(DataCollectionStep.class).execute(new User("admin"));

        assertEquals(total, rows("collectors").size());
        // Exactly one collector, the entity collector, may show "true" under Problems Encountered;
        // every other row must show something else.
        assertEquals(List.of(DataStoreEntityCollector.class.getName()), rows("collectors").stream()
                .filter(r -> r.get("Problems Encountered").equals("true")).map(r -> r.get("Collector Name")).toList());
        // With 12 collector beans, for example, the single summary row must read 12|11|true, since
        // the failing collector is not counted as run.
        assertEquals(List.of(total + "|" + (total - 1) + "|true"),
                column("data-collection", "# of Collectors", "# of Collectors Run", "Problems Encountered"));
        // The same total-minus-one count is also stored on the most recent health check record.
        assertEquals(Long.valueOf(total - 1), service().getLast().getCollectorsRun());
    }

    @Test
    public void aReportFileThatCannotBeOpenedDropsItsRowsButNotTheRun() throws Exception {
        // A directory with the CSV's name makes opening that path as a file fail.
        new File(out(), "hc-collectors.csv").mkdirs();
        int total = context.getBeansOfType(Collector.class).size();
        run(HealthCheck.Status.RUNNING);

        // The step still returns true even though its per-collector report could not be written.
        assertTrue(context.getBean(DataCollectionStep.class).execute(new User("admin")));
        // Every collector is counted as run and no problem is reported, so the unwritable report
        // affects neither number.
        assertEquals(List.of(total + "|" + total + "|false"),
                column("data-collection", "# of Collectors", "# of Collectors Run", "Problems Encountered"));
    }
}
