// Stand-in for the Google IMA SDK v3 (com.google.ads.interactivemedia.v3), which no package
// registry serves: the player that plays video ads (the type only).
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
