// Stand-in for the host platform, not the host: a node of a process model, with its activity class,
// lane, outgoing connections, multiple-instance settings and events.
package com.torneno.suiteapi.process;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.LocaleString;
import com.torneno.suiteapi.process.events.EventProducer;
import com.torneno.suiteapi.process.events.EventTrigger;

public class ProcessNode {
    private Long id;
    private String uuid;
    private Long guiId;
    private LocaleString friendlyName;
    private ActivityClass activityClass = new ActivityClass();
    private Long lane = -1L;
    private boolean overrideLaneAssignment;
    private Connection[] connections = new Connection[0];
    private Connection exceptionFlow;
    private MultipleInstance multipleInstance;
    private EventProducer[] eventProducers;
    private EventTrigger[] preTriggers;
    private EventTrigger[] exceptionFlowTriggers;

    /** A node with a new id and uuid from the registry. */
    public ProcessNode(Long guiId, LocaleString friendlyName, ActivityClass activityClass) {
        this.id = SiteRegistry.get().nextId();
        this.uuid = SiteRegistry.get().newUuid();
        this.guiId = guiId;
        this.friendlyName = friendlyName;
        setActivityClass(activityClass);
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    /** The node's id on the model's canvas; connections refer to nodes by it. */
    public Long getGuiId() {
        return guiId;
    }

    public LocaleString getFriendlyName() {
        return friendlyName;
    }

    public ActivityClass getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(ActivityClass activityClass) {
        this.activityClass = activityClass == null ? new ActivityClass() : activityClass;
    }

    /** Index into the model's lanes, or -1 when the node is in no lane. */
    public Long getLane() {
        return lane;
    }

    public boolean isOverrideLaneAssignment() {
        return overrideLaneAssignment;
    }

    public Connection[] getConnections() {
        return connections;
    }

    public void setConnections(Connection[] connections) {
        this.connections = connections == null ? new Connection[0] : connections;
    }

    /** The exception flow line, or null. */
    public Connection getExceptionFlow() {
        return exceptionFlow;
    }

    public void setExceptionFlow(Connection exceptionFlow) {
        this.exceptionFlow = exceptionFlow;
    }

    public MultipleInstance getMultipleInstance() {
        return multipleInstance;
    }

    public EventProducer[] getEventProducers() {
        return eventProducers;
    }

    public EventTrigger[] getPreTriggers() {
        return preTriggers;
    }

    public EventTrigger[] getExceptionFlowTriggers() {
        return exceptionFlowTriggers;
    }
}
