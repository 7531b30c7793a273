// Stand-in for the host platform, not the host: the process analytics service: pages of the
// processes (ProcessSummary) of a model, read from the shared registry.
// Setting: standin.process.maxPageSize (largest page a query may ask for, default 5000).
package com.torneno.suiteapi.process;

import com.torneno.suite.SiteRegistry;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.exceptions.ResultPageSizeException;

import java.util.Comparator;
import java.util.List;

public class ProcessAnalyticsService {
    /**
     * One page of the model's processes, sorted by ProcessSummary.SORT_BY_PROCESS_START_TIME,
     * SORT_BY_NAME or (otherwise) SORT_BY_ID; batchSize -1 for all.
     */
    public ResultPage getProcessesForProcessModel(Long processModelId, int startIndex, int batchSize, int sortBy,
        int sortOrder) throws InvalidProcessModelException, PrivilegeException, ResultPageSizeException {
        SiteRegistry registry = SiteRegistry.get();
        if (!registry.find(ProcessModel.class, pm -> processModelId != null && processModelId.equals(pm.getId())).isPresent()) {
            throw new InvalidProcessModelException("There is no process model with id " + processModelId);
        }
        int maxPageSize = ConfigurationFactory.getIntSetting("standin.process.maxPageSize", 5000);
        if (batchSize > maxPageSize) {
            throw new ResultPageSizeException("Page size " + batchSize + " is larger than the limit " + maxPageSize);
        }
        List<ProcessSummary> processes = registry.all(ProcessSummary.class, p -> processModelId.equals(p.getProcessModelId()));
        Comparator<ProcessSummary> byId = Comparator.comparing(ProcessSummary::getId, Comparator.nullsFirst(Comparator.naturalOrder()));
        Comparator<ProcessSummary> order;
        if (sortBy == ProcessSummary.SORT_BY_PROCESS_START_TIME) {
            order = Comparator.comparing(ProcessSummary::getStartTime, Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(byId);
        } else if (sortBy == ProcessSummary.SORT_BY_NAME) {
            order = Comparator.comparing(ProcessSummary::getName, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            order = order.thenComparing(byId);
        } else {
            order = byId;
        }
        processes.sort(ProcessExecutionService.isDescending(sortOrder) ? order.reversed() : order);
        return ResultPage.page(processes.toArray(new ProcessSummary[0]), startIndex, batchSize);
    }
}
