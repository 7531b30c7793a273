// Stand-in for the host platform, not the host: an event a node waits for (before it starts, or as
// an exception flow), e.g. a received message or a timer.
package com.torneno.suiteapi.process.events;

public class EventTrigger {
    public static final int MESSAGE_EVENT_TRIGGER = 1;

    private Integer type;

    public Integer getType() {
        return type;
    }
}
