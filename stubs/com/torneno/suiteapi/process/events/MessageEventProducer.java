// Stand-in for the host platform, not the host: a node's message send, whose property mappings
// name the message type and its destinations.
package com.torneno.suiteapi.process.events;

import com.torneno.suiteapi.messaging.Mapping;

public class MessageEventProducer extends EventProducer {
    private Mapping[] propertyMappings = new Mapping[0];

    public MessageEventProducer() {
        super(MESSAGE_EVENT_PRODUCER);
    }

    public MessageEventProducer(Mapping[] propertyMappings) {
        this();
        setPropertyMappings(propertyMappings);
    }

    public Mapping[] getPropertyMappings() {
        return propertyMappings;
    }

    public void setPropertyMappings(Mapping[] propertyMappings) {
        this.propertyMappings = propertyMappings == null ? new Mapping[0] : propertyMappings;
    }
}
