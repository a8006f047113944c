/*
 * Drives the app's account flows through its real screens under Robolectric, against a local
 * StubServer: choosing a locale, sign-up, log-in, re-login after the server expires tokens,
 * log-out, and the member and photo sync when the app starts. Each test builds screens, types into
 * their fields, clicks, and then runs the main looper so that posted work takes effect. Background
 * service calls are awaited either by polling with waitFor or by draining AsyncTask's serial
 * executor with finishCalls. The setup must reset the datastore singleton and start the server
 * before a test touches the app, and the teardown stops the server and restores the default
 * locale.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.ReloginDialog;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.GetMemberProfile;
import com.fenvetix.app.service.Login;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.service.util.AuthorizedService;
import com.fenvetix.calendarapp.R;
import com.fenvetix.stubserver.StubServer;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.CookieStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs, driven through the screens against the backend replacement: en_US (the US
 * form) for sign-up, log-in and log-out, an intl locale for the locale choice and re-login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own stub
     * server holding only the members it adds.
     */
    private final StubServer server = new StubServer();
    /**
     * Read when the instance is built, before any test changes the default locale, so that stop
     * can put it back after chooseLocale sets Locale.UK.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        // The datastore is a process-wide singleton: drop the one an earlier test's app made.
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        // Lets reflection write the field whatever its access modifier is.
        datastore.setAccessible(true);
        // The field is static, so the target object is null, and the value written is null.
        datastore.set(null, null);
        // The photo URL in annWithABabyPhoto uses this same port.
        server.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stop() {
        server.stop();
        Locale.setDefault(defaultLocale);
    }

    private static BabyApp app() {
        // This is the application Robolectric created for the current test, cast to the app's own
        // type so its accessors can be used.
        return (BabyApp) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work run and its results reach the main thread until done. */
    private static <T> T waitFor(Callable<T> done) throws Exception {
        T result = null;
        // The loop stops on any non-null value other than Boolean.FALSE, and gives up after 500
        // rounds. For example, a condition that first returns TRUE on its third call returns after
        // about 30 ms.
        for (int i = 0; i < 500 && (result == null || Boolean.FALSE.equals(result)); i++) {
            // The real sleep gives background threads time to run, and idleFor then advances the
            // paused main looper by the same 10 ms so delayed main-thread tasks also run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            result = done.call();
        }
        // Fails the test if the condition was still null or FALSE after every round.
        assertTrue("timed out", result != null && !Boolean.FALSE.equals(result));
        return result;
    }

    /** Lets the app's background calls started so far end, and runs their answers. */
    private static void finishCalls() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time and in order, so countDown runs only
        // after every task submitted to it before this one has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Results that those tasks posted back to the main thread run here.
        idle();
    }

    /** Sends the open form, then leaves the screen before the answer comes back. */
    private static void sendAndLeave(ActivityController<BabySignupLoginActivity> screen, int button) throws Exception {
        screen.get().findViewById(button).performClick();
        // The activity is destroyed before finishCalls lets the request finish, so the answer
        // arrives at a screen that no longer exists.
        screen.pause().stop().destroy();
        finishCalls();
    }

    private static String nextScreen(Activity a) throws Exception {
        // getNextStartedActivity stays null until the screen starts one, so waitFor keeps polling
        // until then. It also removes the intent it returns.
        return waitFor(() -> shadowOf(a).getNextStartedActivity()).getComponent().getClassName();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles so that work the click handler posts runs before the test goes on.
        idle();
    }

    private static BabySignupLoginActivity logIn(String email, String password) {
        // setupActivity takes the screen through create, start and resume before the clicks.
        BabySignupLoginActivity a = Robolectric.setupActivity(BabySignupLoginActivity.class);
        // Picks the log-in option first, so that the log-in fields and button are the ones filled
        // in and pressed.
        click(a, R.id.login_option);
        type(a, R.id.login_email, email);
        type(a, R.id.login_password, password);
        click(a, R.id.login_button);
        return a;
    }

    /** A member already logged in, as the log-in screen leaves it. */
    private void loggedIn() throws Exception {
        server.addMember("ann@example.com", "secret1", LocalDate.of(2024, 3, 5));
        // Calls the Login service directly and synchronously, without the UI, and stores the
        // member it returns the way the log-in screen would.
        Login login = app().getInjector().getInstance(Login.class);
        login.setEmail("ann@example.com");
        login.setPassword("secret1");
        Member member = login.execute();
        app().setMember(member);
    }

    /** Ann, whose baby has a photo on the server. */
    private StubServer.Child annWithABabyPhoto() {
        // Uses the first child the stub created for the member with the given birth date.
        StubServer.Child baby = server.addMember("ann@example.com", "secret1", LocalDate.of(2024, 3, 5)).children.get(0);
        // Points the photo at the stub server itself, so fetching it needs no outside network.
        baby.imageUrl = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/images/placeholder.png";
        return baby;
    }

    @Test
    public void chooseLocale() throws Exception {
        Locale.setDefault(Locale.UK);
        app().getLocaleUtils().setUserCanSwitchLocale(true);
        // Kept so the test can show that confirming a locale gives the app a new injector.
        Injector before = app().getInjector();
        LocaleSelectionActivity a = Robolectric.setupActivity(LocaleSelectionActivity.class);
        // With UK as the default locale, the first option shows the en_GB label.
        assertEquals(a.getString(R.string.locale_en_gb), ((TextView) a.findViewById(R.id.locale_option_1)).getText());

        click(a, R.id.locale_option_1);
        click(a, R.id.locale_confirm_button);

        assertEquals(Locale.UK, app().getLocaleUtils().getLocalePref());
        assertTrue(app().getLocaleUtils().isIntl());
        assertNotEquals(before, app().getInjector());
        assertEquals(BabySignupLoginActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void signUp() throws Exception {
        BabySignupLoginActivity a = Robolectric.setupActivity(BabySignupLoginActivity.class);
        click(a, R.id.signup_option);
        TextView error = a.findViewById(R.id.app_gating_error);
        // The tag manager container hides the co-reg box.
        assertEquals(View.GONE, a.findViewById(R.id.opt_in_container).getVisibility());

        // This address has no top-level domain, so the check in the form rejects it before any
        // request is sent.
        type(a, R.id.signup_email, "ann@example");
        type(a, R.id.signup_password, "secret1");
        click(a, R.id.setup_submit_button);
        assertEquals(a.getString(R.string.error_invalid_email), error.getText().toString());
        assertTrue(a.findViewById(R.id.signup_email).isSelected());
        // No dialog of any kind, including a progress spinner, has been shown.
        assertNull("no call is made", ShadowDialog.getLatestDialog());

        type(a, R.id.signup_email, "ann@example.com");
        click(a, R.id.signup_birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 means March, which is why the server then holds
        // LocalDate.of(2024, 3, 5).
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.setup_submit_button);

        assertEquals(EditMyBabyActivity.class.getName(), nextScreen(a));
        StubServer.Member onServer = server.member("ann@example.com");
        assertEquals(LocalDate.of(2024, 3, 5), onServer.children.get(0).birthDate);
        assertEquals("false", onServer.registration.get("registrationIncentive"));
        // The app's member has the id the stub server gave the new account.
        assertEquals(onServer.id, app().getMember().getUid());
        assertFalse(app().getDatastore().getServiceToken().isEmpty());

        // The answer to a sign-up sent just before leaving the screen (refused: no birth date) no
        // longer drives the screen.
        ActivityController<BabySignupLoginActivity> left = Robolectric.buildActivity(BabySignupLoginActivity.class).setup();
        // No birth date is picked here, which is why the comment above calls this sign-up refused.
        click(left.get(), R.id.signup_option);
        type(left.get(), R.id.signup_email, "bob@example.com");
        type(left.get(), R.id.signup_password, "secret1");
        // The test passes if the answer arrives after the screen is destroyed without throwing.
        sendAndLeave(left, R.id.setup_submit_button);
    }

    @Test
    public void logIn() throws Exception {
        server.addMember("ann@example.com", "secret1", LocalDate.of(2024, 3, 5));
        BabySignupLoginActivity a = logIn("ann@example.com", "secret1");
        assertEquals(EditMyBabyActivity.class.getName(), nextScreen(a));
        assertEquals("ann@example.com", app().getMember().getEmailAddress());
        String token = app().getDatastore().getServiceToken();
        assertFalse(token.isEmpty());

        // A wrong password shows the server's message and leaves the stored token alone.
        BabySignupLoginActivity wrong = logIn("ann@example.com", "wrong-pw");
        TextView error = wrong.findViewById(R.id.app_gating_error);
        // The error appears only after the asynchronous reply, so the test polls for it.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(wrong.getString(R.string.error_invalid_login), error.getText().toString());
        assertEquals(token, app().getDatastore().getServiceToken());

        // Likewise a log-in sent just before leaving the screen; the next one still works.
        ActivityController<BabySignupLoginActivity> left = Robolectric.buildActivity(BabySignupLoginActivity.class).setup();
        click(left.get(), R.id.login_option);
        type(left.get(), R.id.login_email, "ann@example.com");
        type(left.get(), R.id.login_password, "secret1");
        sendAndLeave(left, R.id.login_button);
        // The destroyed screen started no next screen.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertFalse("the spinner went with the screen", ShadowDialog.getLatestDialog().isShowing());
        // Logging in again with the right password still reaches the baby editing screen.
        assertEquals(EditMyBabyActivity.class.getName(), nextScreen(logIn("ann@example.com", "secret1")));
    }

    @Test
    public void logInWithABabyPhotoThenStartTwice() throws Exception {
        StubServer.Child baby = annWithABabyPhoto();
        logIn("ann@example.com", "secret1");
        // Log-in fetches the baby photo in the background. Waiting for it means the photo is
        // stored before the splash starts.
        waitFor(() -> app().getBabyProfilePhoto() != null);

        // Each start syncs the member (the new name shows it is done) and, once, migrates the photos.
        for (String name : new String[] {"Bea", "Cy"}) {
            baby.name = name;
            // The child's updated value goes up by 5 on each round, as well as its name changing.
            baby.updated += 5;
            Robolectric.buildActivity(BabySplashActivity.class).setup();
            // The test waits until the app's child has the new name before starting the splash
            // again.
            waitFor(() -> name.equals(app().getChild().getName()));
        }
        assertTrue(app().getDatastore().getBabyPhotosMigrated());
        // After two starts, exactly one photo is stored.
        assertEquals("the photo is not fetched again", 1, app().getDatastore().getBabyPhotos(true).size());
    }

    @Test
    public void reLogin() throws Exception {
        // A UK locale makes the app intl, and the re-login path is tested in that case.
        app().changeLocale(Locale.UK);
        loggedIn();
        // Tokens issued by the log-in above stop being accepted, so the profile call below has to
        // re-authenticate.
        server.expireTokens();
        Activity a = Robolectric.setupActivity(BabySettingsActivity.class);
        AuthorizedService svc = app().getInjector().getInstance(AuthorizedService.class);
        // The delegate's callbacks write here and waitFor reads from here, so an AtomicReference
        // makes the value visible across threads. It holds either the Member or the exception.
        AtomicReference<Object> result = new AtomicReference<>();
        svc.setContext(a);
        svc.setService(app().getInjector().getInstance(GetMemberProfile.class));
        svc.setTaskDelegate(new AsyncServiceExecutor.ServiceTaskDelegate() {
            public void onStart() {}
            public void onComplete(Object r) { result.set(r); }
            public void onError(Exception e) { result.set(e); }
        });
        svc.executeAsync();

        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReloginDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertEquals("ann@example.com", ((TextView) dialog.findViewById(R.id.login_dialog_email)).getText().toString());
        ((TextView) dialog.findViewById(R.id.login_dialog_password)).setText("wrong-pw");
        dialog.findViewById(R.id.login_dialog_login_button).performClick();
        TextView error = dialog.findViewById(R.id.login_dialog_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.error_invalid_password), error.getText().toString());
        // A wrong password keeps the dialog open so the user can try again.
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.login_dialog_password)).setText("secret1");
        dialog.findViewById(R.id.login_dialog_login_button).performClick();
        // The original profile call completes with the member once re-login succeeds. If onError
        // had stored an exception, this cast would throw.
        assertEquals("ann@example.com", ((Member) waitFor(result::get)).getEmailAddress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logOut() throws Exception {
        loggedIn();
        CookieStore cookies = app().getInjector().getInstance(
                Key.get(CookieStore.class, Names.named("ServiceCookieStore")));
        assertFalse(cookies.getCookies().isEmpty());
        BabySettingsActivity a = Robolectric.setupActivity(BabySettingsActivity.class);

        click(a, R.id.log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(app().getDatastore().getServiceToken());
        assertTrue(cookies.getCookies().isEmpty());
        assertNull(app().getMember());
        assertTrue(a.isFinishing());
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(BabySplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(BabySignupLoginActivity.class.getName(),
                nextScreen(Robolectric.buildActivity(BabySplashActivity.class, splash).setup().get()));
    }

    @Test
    public void logOutThenSignUpAnother() throws Exception {
        annWithABabyPhoto();
        logIn("ann@example.com", "secret1");
        waitFor(() -> app().getBabyProfilePhoto() != null);
        BabySettingsActivity settings = Robolectric.setupActivity(BabySettingsActivity.class);
        click(settings, R.id.log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Started intents are recorded for the whole app. Clearing them stops the splash start
        // from log-out being read as the sign-up screen's next screen.
        shadowOf(app()).clearNextStartedActivities();

        BabySignupLoginActivity a = Robolectric.setupActivity(BabySignupLoginActivity.class);
        click(a, R.id.signup_option);
        type(a, R.id.signup_email, "bob@example.com");
        type(a, R.id.signup_password, "secret2");
        click(a, R.id.signup_birth_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.setup_submit_button);
        assertEquals(EditMyBabyActivity.class.getName(), nextScreen(a));
        assertEquals("bob@example.com", app().getMember().getEmailAddress());
        // A new member starts without the previous member's baby photo.
        assertNull("no photo yet, so the add-photo tile shows", app().getBabyProfilePhoto());
    }
}
