// Stand-in for the host platform, not the host: something a node produces when it runs (e.g. a
// message it sends).
package com.torneno.suiteapi.process.events;

public class EventProducer {
    public static final int MESSAGE_EVENT_PRODUCER = 1;

    private Integer type;

    public Integer getType() {
        return type;
    }
}
