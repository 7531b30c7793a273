// Stand-in for the host platform, not the host: a process (a running or finished instance of a
// process model). The registry holds these as the site's processes; they carry what the stand-in
// needs to size them (variables, notes, attachments, history).
package com.torneno.suiteapi.process;

import com.torneno.suite.SiteRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessSummary {
    public static final int SORT_BY_ID = 1;
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_PROCESS_START_TIME = 3;

    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_PROBLEM = 5;

    private Long id;
    private Long processModelId;
    private Long parentProcessId;
    private String name;
    private String initiator;
    private int status = STATUS_ACTIVE;
    private Timestamp startTime;
    private Timestamp endTime;
    private Map<String, Object> variables = new LinkedHashMap<>();
    private List<String> notes = new ArrayList<>();
    private Map<String, Long> attachments = new LinkedHashMap<>();
    private List<String> history = new ArrayList<>();

    public ProcessSummary() {
    }

    /** A process with a new id from the registry (not yet added to it). */
    public ProcessSummary(Long processModelId, String name, String initiator, int status, Timestamp startTime) {
        this.id = SiteRegistry.get().nextId();
        this.processModelId = processModelId;
        this.name = name;
        this.initiator = initiator;
        this.status = status;
        this.startTime = startTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProcessModelId() {
        return processModelId;
    }

    public void setProcessModelId(Long processModelId) {
        this.processModelId = processModelId;
    }

    /** The process that started this one as a subprocess, or null. */
    public Long getParentProcessId() {
        return parentProcessId;
    }

    public void setParentProcessId(Long parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    /** One of the STATUS_ constants. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /** Process variable values by name. */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public List<String> getNotes() {
        return notes;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    /** Attachment names and their sizes in bytes. */
    public Map<String, Long> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, Long> attachments) {
        this.attachments = attachments;
    }

    /** The process history entries (one line per event). */
    public List<String> getHistory() {
        return history;
    }

    public void setHistory(List<String> history) {
        this.history = history;
    }
}
