package com.fenvetix.mybabytoday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.mybabytoday.app.BabySignupLoginActivity;
import com.fenvetix.mybabytoday.app.EditMyBabyActivity;
import com.fenvetix.mybabytoday.app.TabActivityHost;
import com.fenvetix.stubserver.StubServer;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app on Robolectric, its host here: Robolectric creates the app from the manifest,
 * then this launches the launcher activity and follows the screens the app opens, printing each
 * one's activity and the texts its views show. The backend replacement runs meanwhile, holding a
 * member; where a screen waits for the user, this logs in as that member and saves the baby, so the
 * app goes on to the tab screen, whose tabs run through the host shim in {@link TabActivityHost}.
 * Not a test (the plain test run leaves it out); run it with {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabActivityHost.TabActivityShadow.class, TabActivityHost.TabHostShadow.class,
        TabActivityHost.TabSpecShadow.class, TabActivityHost.LocalActivityManagerShadow.class})
public class AppStart {

    private static final String EMAIL = "parent@example.com";

    private static final String PASSWORD = "secret1";

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start(StubServer.DEFAULT_PORT);
        // The date is relative to today, so every run sees the same 40-day distance.
        server.addMember(EMAIL, PASSWORD, LocalDate.now().minusDays(40));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The cap of 10 ends the run even if screens keep opening one another.
            for (int screens = 0; next != null && screens < 10; screens++) {
                // asSubclass fails at once if the intent names something that is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the screen through create, start and resume, so it prints as the
                // user would see it.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                print(controller.get());
                // A screen is filled in only when it starts nothing by itself, and then the wait
                // repeats.
                next = nextScreen(app);
                if (next == null && goOn(controller.get())) {
                    next = nextScreen(app);
                }
                // Screens that finished themselves are torn down. The rest stay alive under the
                // new one.
                if (next != null && controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The splash waits for the content and at least 1.2 s before it moves on. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        Intent next = null;
        // Each round sleeps 20 ms for background work and moves the looper 100 ms. So 30 rounds
        // give 3 s of looper time, well above the splash's 1.2 s.
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Goes on where a screen waits for the user, as a member would: logs in with the member the
     * backend replacement holds, then names the baby and saves.
     */
    private static boolean goOn(Activity screen) {
        if (screen instanceof BabySignupLoginActivity) {
            screen.findViewById(R.id.login_option).performClick();
            // Runs what the click posted before the fields are filled.
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) screen.findViewById(R.id.login_email)).setText(EMAIL);
            ((TextView) screen.findViewById(R.id.login_password)).setText(PASSWORD);
            screen.findViewById(R.id.login_button).performClick();
        } else if (screen instanceof EditMyBabyActivity) {
            ((TextView) screen.findViewById(R.id.edit_baby_name)).setText("Ada");
            ((ViewGroup) screen.findViewById(R.id.edit_baby_cancel_btn).getParent()).getChildAt(1).performClick();
        } else {
            // Any other screen is left as it is. The loop then stops unless that screen opens
            // another by itself.
            return false;
        }
        System.out.println("   (" + screen.getClass().getSimpleName() + ": filled in and sent)");
        return true;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so none of it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // An empty field prints its hint in brackets, so input boxes still show.
            if (text.isEmpty() && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (!text.isEmpty()) {
                // Newlines are flattened so that each view prints on one line.
                System.out.println("   " + text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
