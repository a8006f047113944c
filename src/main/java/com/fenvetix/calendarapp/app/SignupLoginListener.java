/*
 * Callbacks a host activity implements to receive sign-in and sign-up results and to show or hide
 * errors.
 */
package com.fenvetix.calendarapp.app;

import com.fenvetix.app.model.Member;

public interface SignupLoginListener {
    public void onLogin(Member member);

    public void onSignup(Member member);

    public void onGoToForgotPasswordClicked();

    public void showErrorMessage(String message);

    public void hideErrorMessage();


}
