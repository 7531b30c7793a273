/*
 * Lists the tasks of a model's recent processes as rows of model id, task UUID and three
 * timestamps for the "process-tasks" output. The constructor's function fetches the first page of
 * up to 500 processes, newest start first. For each process it fetches up to 1000 tasks sorted by
 * ID ascending, then flattens them into one list. A failure for one process drops only that
 * process's tasks, while a failure at the model level yields an empty list. getMap caches its
 * ordered column map after the first call.
 */
package com.torneno.healthcheck.collectors.processCollectors;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.healthcheck.collectors.CollectedObjectWriterMultiple;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.ProcessModel;
import com.torneno.suiteapi.process.ProcessSummary;
import com.torneno.suiteapi.process.TaskSummary;
import com.torneno.suiteapi.process.exceptions.InvalidProcessException;
import com.torneno.suiteapi.process.exceptions.ResultPageSizeException;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class ProcessTasksWriter extends CollectedObjectWriterMultiple<ProcessModel, TaskSummary> {

  /**
   * Column map, built lazily on the first getMap call and reused afterwards.
   */
  private Map<String, BiFunction<ProcessModel, TaskSummary, String>> map;

  private static final String FILE_NAME = "process-tasks";

  public ProcessTasksWriter(final LegacyServiceProvider legacyServiceProvider) {
    super(FILE_NAME,
        pm -> {
          try {
            // Only page 0 of size 500 is requested, so a model with more processes contributes
            // just its 500 most recently started ones.
            ProcessSummary[] processSummaries = (ProcessSummary[]) legacyServiceProvider.getProcessAnalyticsService()
                .getProcessesForProcessModel(pm.getId(), 0, 500, ProcessSummary.SORT_BY_PROCESS_START_TIME,
                    Constants.SORT_ORDER_DESCENDING).getResults();
            return Arrays.stream(processSummaries)
                .map(processSummary -> {
                  try {
                    return Arrays.asList(
                        (TaskSummary[]) legacyServiceProvider.getProcessExecutionService().getTasksForProcess(
                            processSummary.getId(),
                            false,
                            0,
                            1000,
                            TaskSummary.SORT_BY_ID,
                            Constants.SORT_ORDER_ASCENDING).getResults());
                  } catch (InvalidProcessException | PrivilegeException e) {
                    // An invalid or inaccessible process contributes no tasks, and the stream
                    // continues with the remaining processes.
                    return Collections.<TaskSummary>emptyList();
                  }
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
          } catch (InvalidProcessModelException | PrivilegeException | ResultPageSizeException e) {
            // Errors while listing the model's processes make the whole model contribute no task
            // rows.
            return Collections.<TaskSummary>emptyList();
          }
        }
    );
  }

  @Override
  protected Map<String, BiFunction<ProcessModel, TaskSummary, String>> getMap() {
    if (map != null) {
      return map;
    }

    map = ImmutableMap.<String, BiFunction<ProcessModel, TaskSummary, String>>builder()

        .put("Process Model Id",
            (pm, task) -> String.valueOf(pm.getId()))
        .put("Task UUID",
            (pm, task) -> task.getUuid())
        .put("Assigned Time",
            (pm, task) -> getTimeString(task.getAssignedTime()))
        .put("Accepted Time",
            (pm, task) -> getTimeString(task.getAcceptedTime()))
        .put("Completed Time",
            (pm, task) -> getTimeString(task.getCompletedTime()))
        .build();
    return map;
  }

  /**
   * Renders the timestamp as epoch milliseconds, for example the epoch itself gives "0", and a
   * null timestamp gives an empty string.
   */
  private String getTimeString(Timestamp time) {
    return time == null ? "" : String.valueOf(time.getTime());
  }
}
