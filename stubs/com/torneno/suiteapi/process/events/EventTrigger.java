// Stand-in for the host platform, not the host: an event a node waits for (before it starts, or as
// an exception flow), e.g. a received message or a timer.
package com.torneno.suiteapi.process.events;

public class EventTrigger {
    public static final int MESSAGE_EVENT_TRIGGER = 1;
    public static final int TIMER_EVENT_TRIGGER = 2;

    private Integer type;

    public EventTrigger() {
    }

    public EventTrigger(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
