// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: an event of a given type with its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public Map<String, Object> properties;

    private final String mType;

    public Event(String type, Map<String, Object> properties) {
        mType = type;
        this.properties = properties != null ? properties : new HashMap<String, Object>();
    }

    public String getType() {
        return mType;
    }
}
