// Stand-in for the host platform, not the host: the process execution service. It reads the
// processes (ProcessSummary), tasks (TaskSummary) and models in the shared registry: the system
// auto-archive settings, the tasks of a process, and a sizing (memory usage) report computed per
// model and execution engine. A process runs on engine (process id % number of engines).
// Settings: standin.process.autoArchive (default true), standin.process.autoArchiveDelay (days,
// default 7), standin.process.engines (default 1).
package com.torneno.suiteapi.process;

import com.torneno.suite.SiteRegistry;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.exceptions.InvalidProcessException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ProcessExecutionService {
    public static final String AUTO_ARCHIVE = "autoArchive";
    public static final String AUTO_ARCHIVE_DELAY = "autoArchiveDelay";

    private static final String[] SIZING_HEADERS = {
        "EXEC ID", "Process Model Name", "Process Model", "Process Model ID", "Number of Versions",
        "Process Model Size (All Versions)", "Active Processes", "Completed Processes", "Canceled Processes",
        "Paused/Problematic/etc Processes", "Node Count", "Node Metadata Size", "Form Elements Count",
        "Form Elements Size", "Activity Class Parameter Count", "Activity Class Parameter Size",
        "Node Attachments Count", "Node Attachments Size", "Node Notes Count", "Node Notes Size",
        "Process Metadata Size", "Process Variables Count", "Process Variables Size", "Process Attachments Count",
        "Process Attachments Size", "Process Notes Count", "Process Notes Size", "Process History Size",
        "Total Process Size"
    };

    /** The system cleanup settings: "autoArchive" (Boolean) and "autoArchiveDelay" (Integer, days). */
    public Map<String, Object> getAutoArchiveProperties() {
        Map<String, Object> props = new HashMap<>();
        props.put(AUTO_ARCHIVE, ConfigurationFactory.getBooleanSetting("standin.process.autoArchive", true));
        props.put(AUTO_ARCHIVE_DELAY, ConfigurationFactory.getIntSetting("standin.process.autoArchiveDelay", 7));
        return props;
    }

    /**
     * The tasks of the process (and, when asked, of the subprocesses it started, at any depth), sorted
     * by TaskSummary.SORT_BY_ID or SORT_BY_NAME, one page of them.
     */
    public ResultPage getTasksForProcess(Long processId, boolean includeSubProcessTasks, int startIndex, int batchSize,
        int sortBy, int sortOrder) throws InvalidProcessException, PrivilegeException {
        SiteRegistry registry = SiteRegistry.get();
        if (!registry.find(ProcessSummary.class, p -> processId != null && processId.equals(p.getId())).isPresent()) {
            throw new InvalidProcessException("There is no process with id " + processId);
        }
        Set<Long> processIds = new HashSet<>();
        processIds.add(processId);
        if (includeSubProcessTasks) {
            boolean added = true;
            while (added) {
                added = false;
                for (ProcessSummary p : registry.all(ProcessSummary.class)) {
                    if (p.getParentProcessId() != null && processIds.contains(p.getParentProcessId())) {
                        added |= processIds.add(p.getId());
                    }
                }
            }
        }
        List<TaskSummary> tasks = registry.all(TaskSummary.class, t -> processIds.contains(t.getProcessId()));
        Comparator<TaskSummary> byId = Comparator.comparing(TaskSummary::getId, Comparator.nullsFirst(Comparator.naturalOrder()));
        Comparator<TaskSummary> order = sortBy == TaskSummary.SORT_BY_NAME
            ? Comparator.comparing(TaskSummary::getName, Comparator.nullsFirst(Comparator.<String>naturalOrder())).thenComparing(byId)
            : byId;
        tasks.sort(isDescending(sortOrder) ? order.reversed() : order);
        return ResultPage.page(tasks.toArray(new TaskSummary[0]), startIndex, batchSize);
    }

    static boolean isDescending(int sortOrder) {
        return Constants.SORT_ORDER_DESCENDING.intValue() == sortOrder;
    }

    /**
     * A sizing report with one row per (model, execution engine) for the given model ids; unknown ids
     * give no rows. Counts and sizes come from the model's versions and the processes on that engine
     * (every process holds a copy of its model's nodes, forms and parameters).
     */
    public SizingReport getMemoryUsageForProcessModels(Long[] processModelIds) throws PrivilegeException {
        SiteRegistry registry = SiteRegistry.get();
        int engines = Math.max(1, ConfigurationFactory.getIntSetting("standin.process.engines", 1));
        Map<String, List<String>> columns = new LinkedHashMap<>();
        for (String header : SIZING_HEADERS) {
            columns.put(header, new ArrayList<>());
        }
        for (Long modelId : processModelIds == null ? new Long[0] : processModelIds) {
            List<ProcessModel> versions = registry.all(ProcessModel.class, pm -> modelId != null && modelId.equals(pm.getId()));
            if (versions.isEmpty()) {
                continue;
            }
            ProcessModel latest = versions.stream().max(Comparator.comparingInt(ProcessModel::getVersionNumber)).get();
            long modelSize = versions.stream().mapToLong(ProcessSizes::modelSize).sum();
            List<ProcessSummary> processes = registry.all(ProcessSummary.class, p -> modelId.equals(p.getProcessModelId()));
            for (int engine = 0; engine < engines; engine++) {
                final int e = engine;
                List<ProcessSummary> onEngine = new ArrayList<>();
                for (ProcessSummary p : processes) {
                    if (p.getId() != null && Math.floorMod(p.getId(), (long) engines) == e) {
                        onEngine.add(p);
                    }
                }
                Map<String, Object> row = sizingRow(e, latest, versions.size(), modelSize, onEngine);
                for (String header : SIZING_HEADERS) {
                    columns.get(header).add(String.valueOf(row.get(header)));
                }
            }
        }
        SizingColumn[] result = columns.entrySet().stream()
            .map(c -> new SizingColumn(c.getKey(), c.getValue().toArray(new String[0])))
            .toArray(SizingColumn[]::new);
        return new SizingReport(result);
    }

    private Map<String, Object> sizingRow(int engine, ProcessModel latest, int versionCount, long modelSize,
        List<ProcessSummary> processes) {
        int n = processes.size();
        long active = count(processes, ProcessSummary.STATUS_ACTIVE);
        long completed = count(processes, ProcessSummary.STATUS_COMPLETED);
        long cancelled = count(processes, ProcessSummary.STATUS_CANCELLED);

        long nodeCount = 0, nodeSize = 0, formCount = 0, formSize = 0, acpCount = 0, acpSize = 0;
        for (ProcessNode node : latest.getProcessNodes()) {
            nodeCount++;
            nodeSize += ProcessSizes.nodeMetadataSize(node);
            formCount += ProcessSizes.formElementsCount(node);
            formSize += ProcessSizes.formElementsSize(node);
            acpCount += node.getActivityClass().getParameters().length;
            acpSize += ProcessSizes.parametersSize(node);
        }

        Set<Long> processIds = new HashSet<>();
        processes.forEach(p -> processIds.add(p.getId()));
        List<TaskSummary> tasks = SiteRegistry.get().all(TaskSummary.class, t -> processIds.contains(t.getProcessId()));
        long nodeAttachCount = sumOver(tasks, t -> (long) t.getAttachments().size());
        long nodeAttachSize = sumOver(tasks, t -> ProcessSizes.sum(t.getAttachments().values()));
        long nodeNotesCount = sumOver(tasks, t -> (long) t.getNotes().size());
        long nodeNotesSize = sumOver(tasks, t -> ProcessSizes.sizeOf(t.getNotes()));

        long processMetaSize = sumOver(processes, ProcessSizes::processMetadataSize);
        long pvCount = sumOver(processes, p -> (long) p.getVariables().size());
        long pvSize = sumOver(processes, p -> ProcessSizes.sizeOf(p.getVariables()));
        long attachCount = sumOver(processes, p -> (long) p.getAttachments().size());
        long attachSize = sumOver(processes, p -> ProcessSizes.sum(p.getAttachments().values()));
        long notesCount = sumOver(processes, p -> (long) p.getNotes().size());
        long notesSize = sumOver(processes, p -> ProcessSizes.sizeOf(p.getNotes()));
        long historySize = sumOver(processes, p -> ProcessSizes.sizeOf(p.getHistory()));

        // every process carries its own copy of the model's nodes, forms and parameters
        long total = n * (nodeSize + formSize + acpSize) + nodeAttachSize + nodeNotesSize + processMetaSize + pvSize
            + attachSize + notesSize + historySize;

        Map<String, Object> row = new HashMap<>();
        row.put("EXEC ID", String.format("%02d", engine));
        row.put("Process Model Name", firstValue(latest.getName()));
        row.put("Process Model", latest.getUuid());
        row.put("Process Model ID", latest.getId());
        row.put("Number of Versions", versionCount);
        row.put("Process Model Size (All Versions)", modelSize);
        row.put("Active Processes", active);
        row.put("Completed Processes", completed);
        row.put("Canceled Processes", cancelled);
        row.put("Paused/Problematic/etc Processes", n - active - completed - cancelled);
        row.put("Node Count", n * nodeCount);
        row.put("Node Metadata Size", n * nodeSize);
        row.put("Form Elements Count", n * formCount);
        row.put("Form Elements Size", n * formSize);
        row.put("Activity Class Parameter Count", n * acpCount);
        row.put("Activity Class Parameter Size", n * acpSize);
        row.put("Node Attachments Count", nodeAttachCount);
        row.put("Node Attachments Size", nodeAttachSize);
        row.put("Node Notes Count", nodeNotesCount);
        row.put("Node Notes Size", nodeNotesSize);
        row.put("Process Metadata Size", processMetaSize);
        row.put("Process Variables Count", pvCount);
        row.put("Process Variables Size", pvSize);
        row.put("Process Attachments Count", attachCount);
        row.put("Process Attachments Size", attachSize);
        row.put("Process Notes Count", notesCount);
        row.put("Process Notes Size", notesSize);
        row.put("Process History Size", historySize);
        row.put("Total Process Size", total);
        return row;
    }

    private static long count(List<ProcessSummary> processes, int status) {
        return processes.stream().filter(p -> p.getStatus() == status).count();
    }

    private static <T> long sumOver(List<T> items, Function<T, Long> f) {
        long total = 0;
        for (T item : items) {
            Long v = f.apply(item);
            total += v == null ? 0 : v;
        }
        return total;
    }

    private static String firstValue(LocaleString name) {
        if (name == null) {
            return "";
        }
        for (Iterator<Locale> it = name.getLocales().iterator(); it.hasNext(); ) {
            String value = name.get(it.next());
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
