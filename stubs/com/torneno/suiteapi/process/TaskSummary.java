// Stand-in for the host platform, not the host: a task (an attended node instance) of a process.
package com.torneno.suiteapi.process;

import com.torneno.suite.SiteRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskSummary {
    public static final int SORT_BY_ID = 1;
    public static final int SORT_BY_NAME = 2;

    private Long id;
    private String uuid;
    private Long processId;
    private String name;
    private Timestamp assignedTime;
    private Timestamp acceptedTime;
    private Timestamp completedTime;
    private List<String> notes = new ArrayList<>();
    private Map<String, Long> attachments = new LinkedHashMap<>();

    /** A task with a new id and uuid from the registry (not yet added to it). */
    public TaskSummary(Long processId, String name, Timestamp assignedTime) {
        this.id = SiteRegistry.get().nextId();
        this.uuid = SiteRegistry.get().newUuid();
        this.processId = processId;
        this.name = name;
        this.assignedTime = assignedTime;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public Long getProcessId() {
        return processId;
    }

    public String getName() {
        return name;
    }

    public Timestamp getAssignedTime() {
        return assignedTime;
    }

    /** When the assignee accepted the task, or null. */
    public Timestamp getAcceptedTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(Timestamp acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    /** When the task was completed, or null. */
    public Timestamp getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Timestamp completedTime) {
        this.completedTime = completedTime;
    }

    public List<String> getNotes() {
        return notes;
    }

    /** Attachment names and their sizes in bytes. */
    public Map<String, Long> getAttachments() {
        return attachments;
    }
}
