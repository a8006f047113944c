// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: handles the events of one type.
package com.brightcove.player.event;

public interface EventListener {

    void processEvent(Event event);
}
