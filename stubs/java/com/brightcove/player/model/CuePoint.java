// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: a point of a video where something (such as an ad) happens.
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {

    public enum PositionType {
        BEFORE
    }

    private final PositionType mPositionType;

    private final String mType;

    private final Map<String, Object> mProperties;

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        mPositionType = positionType;
        mType = type;
        mProperties = properties;
    }
}
