/*
 * Holds a notification preference plus two counters for what was last sent. The preference takes
 * one of the PREF_ codes, though the setter accepts any int. All three fields default to 0, which
 * equals PREF_NEVER.
 */
package com.fenvetix.app.model;

public class NotificationData {
	
	public final static int PREF_NEVER = 0;
	public final static int PREF_DAILY = 1;
	public final static int PREF_WEEKLY = 2;
	public final static int PREF_WEEKLY_THEN_MONTHLY = 3;
	
	private int preference; 
	private int lastDaySent;
	private int lastCalContainerSent;
	
	public int getPreference() {
		return preference;
	}
	public void setPreference(int preference) {
		this.preference = preference;
	}
	
	public int getLastDaySent() {
		return lastDaySent;
	}
	public void setLastDaySent(int lastDaySent) {
		this.lastDaySent = lastDaySent;
	}
	
	public int getLastCalContainerSent() {
		return lastCalContainerSent;
	}
	public void setLastCalContainerSent(int lastCalContainerSent) {
		this.lastCalContainerSent = lastCalContainerSent;
	}
	
	
	
}
