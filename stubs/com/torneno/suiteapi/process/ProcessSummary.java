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
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_PROCESS_START_TIME = 3;

    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_CANCELLED = 3;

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

    public Long getProcessModelId() {
        return processModelId;
    }

    /** The process that started this one as a subprocess, or null. */
    public Long getParentProcessId() {
        return parentProcessId;
    }

    public String getName() {
        return name;
    }

    public String getInitiator() {
        return initiator;
    }

    /** One of the STATUS_ constants. */
    public int getStatus() {
        return status;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    /** Process variable values by name. */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public List<String> getNotes() {
        return notes;
    }

    /** Attachment names and their sizes in bytes. */
    public Map<String, Long> getAttachments() {
        return attachments;
    }

    /** The process history entries (one line per event). */
    public List<String> getHistory() {
        return history;
    }
}
