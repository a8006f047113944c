/*
 * Pairs an asset path for a lullaby audio file with a string resource id for its title, and builds
 * the fixed catalogue that the lullaby list displays.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.lullaby;

import com.fenvetix.mybabytoday.R;

import java.util.ArrayList;

public class Lullaby {

	public String fileName;
	public int resId;

	public Lullaby(String fileName, int resId) {

		this.fileName = fileName;
		this.resId  = resId;
	}

	/**
	 * Builds a new list of seven entries in fixed order on each call. The fragment sends an
	 * entry's resId to the service, and the adapter compares resId with the playing title, so
	 * resId serves as the key that identifies a song.
	 */
	public static ArrayList<Lullaby> getLullabies() {

		ArrayList<Lullaby> list = new ArrayList<Lullaby>(7);
		list.add(new Lullaby("lullabies/UK-brahms-lullaby-podcast Audio Extracted_01.mp3", R.string.lullaby_song_brahms_lullaby));
		list.add(new Lullaby("lullabies/UK-rock-a-bye-baby-podcast Audio Extracted_01.mp3", R.string.lullaby_song_rock_a_bye_baby));
		list.add(new Lullaby("lullabies/UK-twinkle-twinkle-little-star-podcast Audio Extracted_01.mp3", R.string.lullaby_song_twinkle_twinkle));
		list.add(new Lullaby("lullabies/UK-hush-little-baby-podcast Audio Extracted_01.mp3", R.string.lullaby_song_hush_little_baby));
		list.add(new Lullaby("lullabies/UK-all-through-the-night-podcast Audio Extracted_01.mp3", R.string.lullaby_song_all_through_the_night));
		list.add(new Lullaby("lullabies/UK-pretty-horses-podcast Audio Extracted_01.mp3", R.string.lullaby_song_all_the_pretty_horses));
		list.add(new Lullaby("lullabies/UK-lavenders-blue-podcast Audio Extracted_01.mp3", R.string.lullaby_song_lavenders_blue));
		return list;
	}
}
