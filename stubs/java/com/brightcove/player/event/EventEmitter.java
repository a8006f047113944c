// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: passes events to the listeners of their type.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {

    /**
     * @return An id for the listener.
     */
    int on(String eventType, EventListener listener);

    void emit(String eventType, Map<String, Object> properties);

    /**
     * Answers an event that asked for something, with the answer put in its properties.
     */
    void respond(Event event);
}
