/*
 * Robolectric tests for the More tab and everything it opens, the settings, about and more-apps
 * screens, the birth club tab, the ad views and screens with no entry point. A StubServer is
 * started on its default port before each test and stopped after, and expected URLs are built from
 * HOST, its local address. waitFor polls main-looper work until a condition holds, next checks
 * which activity was started, text reads a TextView, and pick clicks a settings row and then an
 * item in the dialog it opens. State written by one screen, such as settings stored in the
 * datastore, is read back through app() or by a screen set up later in the same test.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.app.widget.NativeAdView;
import com.fenvetix.app.widget.SplashAdData;
import com.fenvetix.app.widget.SplashAdService;
import com.fenvetix.calendarapp.app.AboutActivity;
import com.fenvetix.calendarapp.app.BaseSetupActivity;
import com.fenvetix.calendarapp.app.BirthClubActivity;
import com.fenvetix.calendarapp.app.ImageArtifactDetailActivity;
import com.fenvetix.calendarapp.app.IsMemberActivity;
import com.fenvetix.calendarapp.app.MoreActivity;
import com.fenvetix.calendarapp.app.MoreAppsActivity;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.app.activity.NativeAdActivity;
import com.fenvetix.calendarapp.app.service.NotificationService;
import com.fenvetix.calendarapp.app.service.ScheduleAlarmService;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.more.BabyMoreActivity;
import com.fenvetix.stubserver.StubServer;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab and what it opens, the birth club tab, the ads, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends BabyMemberTestBase {

    /**
     * Loopback plus the stub server's default port, the same port passed to start() below.
     */
    private static final String HOST = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;
    private final StubServer server = new StubServer();

    @Before
    public void startServer() throws Exception {
        server.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 times, running idle() before each call. A null or Boolean.FALSE result
     * counts as not done, and any other value ends the loop and is returned. For example, a
     * Callable returning a WebView's last load record returns that record once it is non-null.
     * After 100 tries the assertion fails with "timed out".
     */
    private static <T> T waitFor(Callable<T> done) throws Exception {
        T result = null;
        for (int i = 0; i < 100 && (result == null || Boolean.FALSE.equals(result)); i++) {
            idle();
            result = done.call();
        }
        assertTrue("timed out", result != null && !Boolean.FALSE.equals(result));
        return result;
    }

    private static Intent next(Activity a, Class<?> type) {
        // Pops the oldest recorded started intent and checks it names the given class as its
        // explicit component.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a settings row's list and picks an item, as the user does. */
    private static void pick(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        // The latest dialog is cast to AlertDialog, and the item argument is a position in that
        // dialog's list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void theMoreTabOpensEachEntry() {
        BabyMoreActivity a = Robolectric.setupActivity(BabyMoreActivity.class);
        ListView list = a.findViewById(R.id.menu_list);
        String[] urls = a.getResources().getStringArray(R.array.more_urls);
        assertEquals(urls.length, list.getAdapter().getCount());
        // The screens array lines up with R.array.more_urls by position. Null marks the entry that
        // sends mail instead of opening a screen, and the loop runs over urls.length, so both
        // arrays must have matching lengths.
        Class<?>[] screens = {EditMyBabyActivity.class, BabySettingsActivity.class, WebContentActivity.class, null,
                MoreAppsActivity.class, AboutActivity.class};
        for (int p = 0; p < urls.length; p++) {
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
            if (screens[p] != null) {
                Intent i = next(a, screens[p]);
                // For the web entry, the url extra must be the array's URL at that same position.
                if (screens[p] == WebContentActivity.class) assertEquals(urls[p], i.getStringExtra("url"));
            } else {
                // The mail entry starts a chooser wrapping the email intent. The address is the
                // mailto URL with its "mailto:" prefix cut, and the body ends with the version,
                // build and branch lines, then the OS release and device model from Build.
                Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(urls[p].substring("mailto:".length()), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Version 1.0 (prod)\nBuild 1\nBranch master\n"
                        + "Android " + Build.VERSION.RELEASE + "\nDevice: " + Build.MODEL));
            }
        }
    }

    @Test
    public void settingsStoreThePreferencesAndSendATestNotification() {
        BabySettingsActivity a = Robolectric.setupActivity(BabySettingsActivity.class);
        // Item 1 turns notifications off and stores preference 0; item 0 stores preference 3 and
        // starts ScheduleAlarmService.
        pick(a, R.id.notifications_container, 1);
        assertEquals(0, app().getDatastore().getNotificationData().getPreference());
        assertEquals(a.getString(R.string.setting_notifications_off), text(a, R.id.notifications_value));
        pick(a, R.id.notifications_container, 0);
        assertEquals(3, app().getDatastore().getNotificationData().getPreference());
        Intent schedule = shadowOf(app()).getNextStartedService();
        assertEquals(ScheduleAlarmService.class.getName(), schedule.getComponent().getClassName());
        // Robolectric only records started services, so the service is run by hand with start id
        // 1, after which an alarm must be scheduled.
        Robolectric.buildService(ScheduleAlarmService.class, schedule).create().startCommand(0, 1);
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        pick(a, R.id.community_container, 1);
        assertTrue(app().getDatastore().defaultToCommunityHome());
        assertEquals(a.getString(R.string.setting_community_home), text(a, R.id.community_value));
        pick(a, R.id.measurements_container, 1);
        assertEquals(BabyLocaleUtils.Units.METRIC, app().getLocaleUtils().getUnitsPref());
        assertEquals(a.getString(R.string.units_metric_label), text(a, R.id.measurements_value));

        // The developer buttons show only in the test environment; the assets say prod.
        assertEquals(View.GONE, a.findViewById(R.id.hidden_settings).getVisibility());
        // Clearing the recorded services makes the next started service the one the trigger button
        // starts, not the schedule service started earlier.
        shadowOf(app()).clearStartedServices();
        a.findViewById(R.id.trigger_notification).performClick();
        // handleIntent() runs the intent service's work synchronously on the test thread, so the
        // notification exists as soon as it returns.
        Robolectric.buildIntentService(NotificationService.class, shadowOf(app()).getNextStartedService()).handleIntent();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aboutShowsTheBuildAndThreeTapsClearTheCookies() {
        CookieStore cookies = app().getInjector().getInstance(Key.get(CookieStore.class, Names.named("ServiceCookieStore")));
        BasicClientCookie cookie = new BasicClientCookie("session", "s1");
        cookie.setDomain("127.0.0.1");
        cookies.addCookie(cookie);
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Version 1.0 (prod)\nBuild 1\nBranch master", text(a, R.id.about_version));
        assertEquals(a.getString(R.string.about_copyright, 2024), text(a, R.id.about_copyright));

        View version = a.findViewById(R.id.about_version);
        // Three ACTION_UP touches on the version text open the hidden dialog; its item 0 clears
        // the cookie store and shows the "Cookies Cleared" toast.
        for (int i = 0; i < 3; i++) {
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(cookies.getCookies().isEmpty());
        assertEquals("Cookies Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsListsTheAppsAndOpensTheirStoreLinks() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.fenvetix.babynames";
        // Registering this package marks the second listed app as installed, while the first, the
        // pregnancy app, stays not installed.
        shadowOf(app().getPackageManager()).installPackage(installed);
        MoreAppsActivity a = Robolectric.setupActivity(MoreAppsActivity.class);
        ViewGroup apps = a.findViewById(R.id.more_apps_container);
        assertEquals(2, apps.getChildCount());
        View pregnancy = apps.getChildAt(0);
        assertEquals("Fenvetix Pregnancy", ((TextView) pregnancy.findViewById(R.id.more_apps_app_name)).getText().toString());
        assertEquals(a.getString(R.string.more_apps_not_installed), ((TextView) pregnancy.findViewById(R.id.more_apps_installed)).getText().toString());
        assertEquals(a.getString(R.string.more_apps_installed), ((TextView) apps.getChildAt(1).findViewById(R.id.more_apps_installed)).getText().toString());

        // Tapping an app's icon opens its market details page by package id.
        pregnancy.findViewById(R.id.more_apps_app_icon).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvetix.pregnancy", store.getDataString());
    }

    @Test
    public void theBirthClubTabShowsTheLatestPostOfTheBirthMonthOrTheCommunityHome() throws Exception {
        BirthClubActivity a = Robolectric.setupActivity(BirthClubActivity.class);
        // The post arrives from the stub server in the background, so this polls until the post
        // view becomes visible; a false result keeps polling.
        waitFor(() -> a.findViewById(R.id.birth_club_post).getVisibility() == View.VISIBLE);
        // Ada was born on 5 May 2024.
        assertEquals("Welcome to the May-2024 birth club", text(a, R.id.birth_club_post_title));
        assertEquals("BirthClubHost", text(a, R.id.birth_club_screen_name));

        a.findViewById(R.id.birth_club_post).performClick();
        // The post links to the birth month's club page with the #latest anchor, while the group
        // button links to the same page without it.
        assertEquals(HOST + "/birthclub/May-2024#latest", next(a, WebContentActivity.class).getStringExtra(WebContentActivity.EXTRA_URL));
        a.findViewById(R.id.birth_club_group_button).performClick();
        assertEquals(HOST + "/birthclub/May-2024", next(a, WebContentActivity.class).getStringExtra(WebContentActivity.EXTRA_URL));

        // With Community Home picked in the settings, the tab shows the community home page.
        pick(Robolectric.setupActivity(BabySettingsActivity.class), R.id.community_container, 1);
        // The community choice is persisted in the datastore, so a newly created birth club screen
        // reads it and shows a WebView fragment instead of the post.
        BirthClubActivity home = Robolectric.setupActivity(BirthClubActivity.class);
        WebView web = (WebView) home.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(HOST + "/community", shadowOf(web).getLastLoadedUrl());
        // Reads the page straight from the stub server to confirm it serves the community heading
        // that the WebView was pointed at.
        assertTrue(new String(new URL(HOST + "/community").openStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("<h1>Community</h1>"));
    }

    @Test
    public void adsGetNoFillAndTheirViewsStayHidden() throws Exception {
        BabySplashActivity splash = Robolectric.setupActivity(BabySplashActivity.class);
        // With no ad fill, the splash hides its sponsorship layout.
        waitFor(() -> splash.findViewById(R.id.sponsorship_layout).getVisibility() == View.GONE);
        // A sponsorship saved earlier is purged when the splash ad service gets no fill.
        app().getDatastore().setSplashNativeAdData(new SplashAdData(HOST + "/images/placeholder.png", "Sponsor", "/nowhere.jpg"));
        // The service is started directly and polled until it stops itself, by which time the
        // saved sponsorship must be gone.
        ServiceController<SplashAdService> started = Robolectric.buildService(SplashAdService.class,
                new Intent(splash, SplashAdService.class)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(started.get()).isStoppedBySelf());
        assertNull(app().getDatastore().getSplashNativeAdData());
        // Its worker thread ends with it.
        started.destroy();
        // Each live thread named after the service class plus ".handler" is given up to 5000 ms to
        // end after destroy; if no such thread exists, nothing is checked.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().equals(SplashAdService.class.getName() + ".handler")) {
                worker.join(5000);
                assertFalse(worker.isAlive());
            }
        }

        NativeAdView ad = new NativeAdView(splash);
        // The view is forced visible first, so the poll shows that setupAd hides it when no ad
        // fills.
        ad.setVisibility(View.VISIBLE);
        ad.setupAd(NativeAdFactory.newFeedingToolFooterAdBuilder(splash));
        waitFor(() -> ad.getVisibility() == View.GONE);

        // The sponsored page shows the ad's title and the page behind its click URL.
        NativeAdActivity page = Robolectric.buildActivity(NativeAdActivity.class,
                NativeAdActivity.getLaunchIntent(app(), HOST + "/pages/safe-sleep-for-your-baby", "Sleep sponsor")).setup().get();
        // The view with the category id shows the title passed in the launch intent.
        assertEquals("Sleep sponsor", text(page, R.id.native_ad_detail_category));
        WebView web = page.findViewById(R.id.native_ad_detail_webview);
        // waitFor returns the load record once it is non-null, and its HTML must contain the
        // heading of the stub page behind the click URL.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL()).data.contains("Safe sleep for your baby"));
    }

    @Test
    public void theScreensNothingStartsWorkWhenStarted() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        ListView list = more.findViewById(android.R.id.list);
        // Item 5 of the plain More list opens About; a null view is enough for this click.
        list.performItemClick(null, 5, 5);
        next(more, AboutActivity.class);

        IsMemberActivity isMember = Robolectric.setupActivity(IsMemberActivity.class);
        isMember.findViewById(R.id.signup_option).performClick();
        // The signup option starts the signup/login screen with extra_is_signup set to true and
        // closes the member prompt.
        assertTrue(next(isMember, BabySignupLoginActivity.class).getBooleanExtra("extra_is_signup", false));
        assertTrue(isMember.isFinishing());
        assertFalse(Robolectric.setupActivity(BaseSetupActivity.class).isFinishing());

        long video = app().getVideoArtifacts().get(0).getId();
        BabyPlayerActivity player = Robolectric.buildActivity(BabyPlayerActivity.class,
                new Intent().putExtra("artifactId", video)).setup().get();
        // Given a video artifact id, the player's WebView ends on about:blank while the screen
        // stays open.
        assertEquals("about:blank", shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl());
        assertFalse(player.isFinishing());
        // The week-by-week pages are pregnancy content: a baby artifact closes the screen.
        assertTrue(Robolectric.buildActivity(ImageArtifactDetailActivity.class,
                new Intent().putExtra("artifactId", video)).setup().get().isFinishing());
    }
}
