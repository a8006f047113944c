/*
 * Robolectric tests that walk the feeding screens the way a user reaches them from the Tools tab,
 * ending in the solid food tracker. The helpers chain together: a click on a screen queues an
 * activity intent, next() takes that intent off the application's queue and checks its class, and
 * follow() builds the activity from that same intent, so each click plus follow() is one
 * navigation step. idle() must run after anything that starts a loader or shows a dialog, so that
 * posted results reach the screen before assertions. babyAged() must come before any screen that
 * reads the baby's age. saveFood() and savedFoods() seed and count tracker rows directly through
 * the content provider.
 */
package com.fenvetix.mybabytoday.app.tools.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyApp;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.ContinueToFeed;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodReaction;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerContentValues;
import com.fenvetix.mybabytoday.app.tools.ToolsActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.agebyage.AgeByAgeActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.community.CommunityActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.foodtracker.SolidFoodEntryActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.foodtracker.SolidFoodInfoActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.foodtracker.SolidFoodSummaryActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.gettingenough.GettingEnoughActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.gettingenough.GettingEnoughLandingActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The feeding tools and the solid food tracker, driven from the Tools tab as the user does. */
@RunWith(RobolectricTestRunner.class)
public class FeedingToolsTest {

    /**
     * Milliseconds in one day, used to back-date saved foods; daysAgo 10 gives a date 864,000,000
     * ms before now.
     */
    private static final long DAY = 86400000L;

    /** Lets the loaders (background queries) deliver and the dialogs' clicks run. */
    private static void idle() {
        // Ten rounds, each a real 20 ms sleep then 50 ms of main-looper time: the sleep gives
        // background work a chance to finish and post, and the looper idle then runs what was
        // posted, about 200 ms of wall time in all.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helpers and tests that call idle() need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards lets
        // loaders begun in those callbacks deliver before the caller looks at the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** The screen the app just asked for, after checking it is the expected one. */
    private static Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once and a second call sees the next one or null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        // Compared by class name because the component is all the test needs to tell which screen
        // was asked for.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The activity is built from the very intent the app sent, so any extras the app put on it
     * reach the new screen.
     */
    private static <T extends Activity> T follow(Class<T> type) {
        return start(type, next(type));
    }

    /**
     * Acts on the most recently shown AlertDialog; which is a DialogInterface.BUTTON_ constant,
     * and the idle lets the click's work, such as a provider write or a started screen, complete.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    /** A member whose baby is that old, stored as the app stores it (the Tools tab is reached only with one). */
    private static void babyAged(int months, int days) throws Exception {
        // The datastore is a process-wide singleton: drop the one an earlier test's app made.
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        // setAccessible lets the field be written whatever its declared access, and null is passed
        // as the instance because the field is static.
        datastore.setAccessible(true);
        datastore.set(null, null);
        Child child = new Child();
        child.setUid(11);
        child.setName("Ada");
        // Counted back from today with no time part, so babyAged(6, 10) gives a baby exactly 6
        // months and 10 days old today.
        child.setBirthDate(CalendarHelper.getTodayNoTime().minusMonths(months).minusDays(days));
        Member member = new Member();
        member.setUid(7);
        member.addChild(child);
        ((BabyApp) RuntimeEnvironment.getApplication()).setMember(member);
    }

    private static ActivityController<FeedingLandingActivity> feedingHub() throws Exception {
        // Any age will do here; the hub only needs a member with a child.
        babyAged(1, 0);
        ToolsActivity tools = start(ToolsActivity.class, null);
        ListView list = tools.findViewById(R.id.menu_list);
        // The menu is scanned for the feeding label instead of using a fixed position, so the test
        // follows the menu whatever its order.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (tools.getString(R.string.baby_feeding_menu_label).equals(list.getAdapter().getItem(p))) {
                list.performItemClick(null, p, p);
            }
        }
        // launch() rather than start() keeps the controller, so a test can pause, stop and later
        // restart the hub.
        return launch(FeedingLandingActivity.class, next(FeedingLandingActivity.class));
    }

    private static void saveFood(String food, long daysAgo, ContinueToFeed continueToFeed) {
        // Writes a row directly with a YUM reaction and an empty description, dated daysAgo whole
        // days before now.
        RuntimeEnvironment.getApplication().getContentResolver().insert(SolidFoodTrackerColumns.CONTENT_URI,
                new SolidFoodTrackerContentValues().putFood(food).putDate(new Date(System.currentTimeMillis() - daysAgo * DAY))
                        .putContinueToFeed(continueToFeed).putReaction(SolidFoodReaction.YUM).putDescription("").values());
    }

    /** The foods the summary lists, in its order. */
    private static String listed(SolidFoodSummaryActivity summary) {
        ListView list = summary.findViewById(R.id.list);
        StringBuilder foods = new StringBuilder();
        // Each row is built through the adapter rather than taken from the list's children, so
        // rows are read whether or not the list has laid them out; names are joined by single
        // spaces and the trailing one trimmed, so Kale then Rice gives "Kale Rice" and an empty
        // list gives "".
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            foods.append(((TextView) row.findViewById(R.id.food_name)).getText()).append(' ');
        }
        return foods.toString().trim();
    }

    private static int savedFoods() {
        // No selection, so this counts every stored row; try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SolidFoodTrackerColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void feedingHubOpensItsFourEntries() throws Exception {
        // The hub stays open throughout; each follow() consumes the intent of the preceding click,
        // so the four checks do not see each other's screens.
        FeedingLandingActivity hub = feedingHub().get();
        hub.findViewById(R.id.feeding_guide_btn).performClick();
        follow(AgeByAgeActivity.class);
        hub.findViewById(R.id.feeding_baby_enough_btn).performClick();
        follow(GettingEnoughLandingActivity.class);
        hub.findViewById(R.id.community).performClick();
        follow(CommunityActivity.class);
        hub.findViewById(R.id.feeding_tracker_btn).performClick();
        // With no foods stored, the tracker button leads to the info screen, not the summary.
        follow(SolidFoodInfoActivity.class);
    }

    @Test
    public void ageByAgeGuideOpensAtTheBabysAgeAndItsLinksOpenInTheApp() throws Exception {
        // A baby of 6 months and 10 days must open the guide on the third of its five pages, index
        // 2, whose header is the 6 to 8 months one.
        babyAged(6, 10);
        FragmentActivity guide = start(AgeByAgeActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // instantiateItem hands back the fragment the adapter holds for page 2, so its view can be
        // searched.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(guide.getString(R.string.age_by_age_header_6_8_months),
                ((TextView) page.getView().findViewById(R.id.header)).getText().toString());
        // The first span of the first linked TextView is clicked, and the screen it starts is read
        // from the guide's own shadow.
        TextView link = findLink(page.getView());
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/feeding/homemade-baby-food", web.getStringExtra("url"));
    }

    /**
     * Depth-first search in child order returning the first TextView whose text carries a URLSpan,
     * or null if none does; a TextView holding plain, unspanned text is skipped.
     */
    private static TextView findLink(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            if (text.getSpans(0, text.length(), URLSpan.class).length > 0) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findLink(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gettingEnoughLandingOpensTheChosenTabOfTheGuide() {
        // A null intent is enough, as the landing screen needs no extras.
        GettingEnoughLandingActivity landing = start(GettingEnoughLandingActivity.class, null);
        landing.findViewById(R.id.formula_feeding_container).performClick();
        GettingEnoughActivity guide = follow(GettingEnoughActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Choosing the formula container must open the guide already on the formula tab, not its
        // first tab.
        assertEquals(GettingEnoughActivity.POSITION_FORMULA_FEEDING, pager.getCurrentItem());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertEquals(guide.getString(R.string.feeding_formula_header),
                ((TextView) page.getView().findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void communityPagesOpenInTheBrowserScreen() {
        CommunityActivity community = start(CommunityActivity.class, null);
        community.findViewById(R.id.formula).performClick();
        WebContentActivity web = follow(WebContentActivity.class);
        // The community button goes through the in-app web screen, which must load the
        // formula-feeding group page.
        assertEquals("http://community.example/groups/a15135/formula-feeding_families",
                shadowOf((WebView) web.findViewById(R.id.webcontent_view)).getLastLoadedUrl());
    }

    @Test
    public void aFirstFoodIsSavedAndListedAndTheHubThenOpensTheSummary() throws Exception {
        ActivityController<FeedingLandingActivity> hub = feedingHub();
        hub.get().findViewById(R.id.feeding_tracker_btn).performClick();
        // Pause then stop, as when the next screen covers the hub, so that restarting it later
        // runs the same callbacks as returning to it.
        hub.pause().stop();
        SolidFoodInfoActivity info = follow(SolidFoodInfoActivity.class);
        info.findViewById(R.id.start_tracking).performClick();
        SolidFoodEntryActivity entry = follow(SolidFoodEntryActivity.class);

        // No food name: the screen says so and saves nothing.
        entry.findViewById(R.id.add_entry).performClick();
        assertEquals("You must enter a food name", ShadowToast.getTextOfLatestToast());
        // The refused save must leave the table empty.
        assertEquals(0, savedFoods());

        ((TextView) entry.findViewById(R.id.solid_food)).setText("Peas");
        entry.findViewById(R.id.add_entry).performClick();
        // Lets the insert and the dialog it brings up finish before the dialog is read.
        idle();
        assertEquals(entry.getString(R.string.solid_food_tracker_first_food_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming the first-food dialog leads on to the summary, which must then list the one
        // saved food.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Peas", listed(follow(SolidFoodSummaryActivity.class)));

        // Back on the hub, the tracker now opens the summary.
        hub.restart().resume();
        // Gives the hub's refreshed query time to deliver before its button is pressed.
        idle();
        // A food is now stored, so the same button must lead to the summary instead of the info
        // screen.
        hub.get().findViewById(R.id.feeding_tracker_btn).performClick();
        next(SolidFoodSummaryActivity.class);
    }

    @Test
    public void aFoodNotToKeepFeedingGetsTheBadReactionDialog() {
        // Seeds one earlier food so the summary holds two entries at the end.
        saveFood("Rice", 10, ContinueToFeed.YES);
        SolidFoodEntryActivity entry = start(SolidFoodEntryActivity.class, null);
        ((TextView) entry.findViewById(R.id.solid_food)).setText("Egg");
        // days_elapsed opens a dialog holding a NumberPicker; setting it to 3 and confirming must
        // reveal the in-progress section.
        entry.findViewById(R.id.days_elapsed).performClick();
        ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setValue(3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.in_progress_container).getVisibility());
        // Answering no to continuing and picking yuck is the combination that must raise the
        // bad-reaction dialog on save.
        entry.findViewById(R.id.no_button).performClick();
        entry.findViewById(R.id.yuck).performClick();
        entry.findViewById(R.id.add_entry).performClick();
        idle();
        assertEquals(entry.getString(R.string.solid_food_tracker_bad_food_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rice Egg", listed(follow(SolidFoodSummaryActivity.class)));
    }

    @Test
    public void anEntryIsEditedThenDeletedAfterConfirmation() {
        saveFood("Rice", 10, ContinueToFeed.YES);
        saveFood("Kale", 5, ContinueToFeed.YES);
        SolidFoodSummaryActivity summary = start(SolidFoodSummaryActivity.class, null);
        // Kale, saved 5 days ago, is listed before Rice, saved 10 days ago.
        assertEquals("Kale Rice", listed(summary));

        ListView list = summary.findViewById(R.id.list);
        // Position 1 is Rice, so the entry screen opens filled with that food.
        list.performItemClick(null, 1, 1);
        SolidFoodEntryActivity entry = follow(SolidFoodEntryActivity.class);
        TextView food = entry.findViewById(R.id.solid_food);
        assertEquals("Rice", food.getText().toString());
        food.setText("Oats");
        entry.findViewById(R.id.add_entry).performClick();
        // The summary already open is brought back rather than stacked again.
        assertTrue((next(SolidFoodSummaryActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Lets the summary, still open, reload before its rows are read.
        idle();
        // The edited entry keeps its place in the list.
        assertEquals("Kale Oats", listed(summary));

        list.performItemClick(null, 0, 0);
        entry = follow(SolidFoodEntryActivity.class);
        // The delete item is shown when an existing entry is open.
        assertTrue(shadowOf(entry).getOptionsMenu().findItem(R.id.delete).isVisible());
        shadowOf(entry).clickMenuItem(R.id.delete);
        // Nothing is deleted until the confirmation dialog is answered.
        assertEquals(2, savedFoods());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, savedFoods());
        // Deleting also returns to the summary, which then lists only the remaining food.
        next(SolidFoodSummaryActivity.class);
        assertEquals("Oats", listed(summary));
    }
}
