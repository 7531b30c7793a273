// Stand-in for the host platform, not the host: a node's message send, whose property mappings
// name the message type and its destinations.
package com.torneno.suiteapi.process.events;

import com.torneno.suiteapi.messaging.Mapping;

public class MessageEventProducer extends EventProducer {
    private Mapping[] propertyMappings = new Mapping[0];

    public Mapping[] getPropertyMappings() {
        return propertyMappings;
    }
}
