// Stand-in for the Brightcove player SDK (com.brightcove.player), which no package registry
// serves: a media source of a video (the type only).
package com.brightcove.player.model;

public class Source {
}
