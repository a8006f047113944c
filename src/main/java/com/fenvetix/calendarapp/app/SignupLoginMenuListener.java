/*
 * Navigation callbacks a host implements for switching to sign-up or login, or for skipping.
 */
package com.fenvetix.calendarapp.app;

public interface SignupLoginMenuListener {

	public void onGoToSignupClicked();
	
	public void onGoToLoginClicked();
	
	public void onSkipOptionClicked();
}
