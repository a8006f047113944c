package com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player;

/**
 * A snapshot of the player's state for the lullaby screen. titleRes is always the title of the
 * current lullaby, even before anything has played; duration and currentPosition are in ms.
 */
public class PlayingLullabyInfo {

	public int titleRes;
	public boolean isPlaying;
	public int duration;
	public int currentPosition;
	public boolean isShuffleOn;
	/**
	 * minutesToPlay is the sleep timer length in minutes, not the time left.
	 */
	public int minutesToPlay;
}
