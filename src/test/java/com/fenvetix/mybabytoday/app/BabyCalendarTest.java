/*
 * Robolectric tests that drive the baby calendar screen and the screens it opens. They cover the
 * day list opening at today under a pinned month header, the Today and search buttons, moving to a
 * new day on resume, article detail with sharing, checklist ticking and the video player. The
 * tests use app() and idle() from BabyMemberTestBase, while today() and todayRow() locate and
 * check today's row. Async work and started activities are captured by Robolectric shadows, so the
 * tests choose when queued work runs and which recorded intent is opened next.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.ArtifactDetailActivity;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.ContentBaseHost;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BabyCalendarTest extends BabyMemberTestBase {

    /**
     * Takes the day part of the app's current month-and-day lookup; the expected article in the
     * detail test is read from here.
     */
    private static Day today() {
        return app().getCurrentMonthAndDay(false).getDay();
    }

    /** Today's row: the list must show it right below the pinned month header, with its days to go. */
    private static View todayRow(ListView list, int daysToGo) {
        // Walks adapter positions from 0 until the first BabyDayListItem whose isCurrentDay() is
        // true, so it relies on the list holding today.
        int today = 0;
        while (!(list.getItemAtPosition(today) instanceof BabyDayListItem
                && ((BabyDayListItem) list.getItemAtPosition(today)).isCurrentDay())) {
            today++;
        }
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        View row = list.getChildAt(today - list.getFirstVisiblePosition());
        // The pinned header is read from the list's private mHeaderView field by reflection, so
        // renaming that field breaks this helper and the tests that use it.
        View pinned = ReflectionHelpers.getField(list, "mHeaderView");
        // A top equal to the header's height means the row sits directly under the pinned header
        // rather than hidden behind it.
        assertEquals(pinned.getHeight(), row.getTop());
        assertEquals(daysToGo + " days to go", ((TextView) row.findViewById(R.id.days_togo_label)).getText().toString());
        return row;
    }

    @Test
    public void calendarTabOpensAtTodayWithTheMonthPinnedAndItsButtons() throws Exception {
        // setup() runs create, start, resume and visible, and idle() then lets posted work such as
        // the initial scroll finish before the list is read.
        ActivityController<BabyCalendarActivity> controller = Robolectric.buildActivity(BabyCalendarActivity.class).setup();
        BabyCalendarActivity calendar = controller.get();
        idle();
        ListView list = (ListView) calendar.findViewById(android.R.id.list);
        todayRow(list, 325);
        View pinned = ReflectionHelpers.getField(list, "mHeaderView");
        assertEquals("1 month old", ((TextView) pinned.findViewById(R.id.calendar_container_label)).getText().toString());
        assertEquals("Ada", ((TextView) calendar.findViewById(R.id.mini_profile_name)).getText().toString());

        // Scrolling to the top first makes the Today click meaningful: it must bring the list back
        // so today's row again sits under the header with the same 325 days.
        list.setSelection(0);
        idle();
        calendar.findViewById(R.id.BTNtoday).performClick();
        idle();
        todayRow(list, 325);

        calendar.findViewById(R.id.timeline_search).performClick();
        // The search button starts the generic fragment host, and its EXTRA_FRAGMENT_CLASS extra
        // names the search fragment to show.
        Intent search = shadowOf(calendar).getNextStartedActivity();
        assertEquals(BabyWebSearchFragment.class.getName(), search.getStringExtra("EXTRA_FRAGMENT_CLASS"));

        controller.recreate();
        // After recreation exactly one fragment is attached, so a restored fragment is not joined
        // by a second, newly added copy.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void onlyTheDaysOfTheCurrentMonthAreMarkedAsIt() {
        // Rows are built straight from the adapter with a null convert view, so they need not be
        // scrolled on screen.
        ListView list = (ListView) Robolectric.setupActivity(BabyCalendarActivity.class).findViewById(android.R.id.list);
        // Rows 2 and 34 are day 0, in month 0, and day 31, the first of month 1, which Ada is in.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
        assertEquals(list.getContext().getColor(R.color.background_blue),
                ((ColorDrawable) list.getAdapter().getView(34, null, list).getBackground()).getColor());
    }

    @Test
    public void calendarMovesOnToANewDayOnceThenKeepsItsScroll() throws Exception {
        ActivityController<BabyCalendarActivity> controller = Robolectric.buildActivity(BabyCalendarActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // Fixing Joda's clock one day past CalendarHelper.getNow() makes the next resume see a new
        // day, so today's row moves on and its count drops from 325 to 324.
        DateTimeUtils.setCurrentMillisFixed(CalendarHelper.getNow().plusDays(1).getMillis());
        controller.pause().resume();
        idle();
        todayRow(list, 324);

        // On a second resume with no day change the user's scroll must be kept: position 0 stays
        // first rather than jumping back to today.
        list.setSelection(0);
        idle();
        controller.pause().resume();
        idle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void articleDetailShowsItsHtmlAndTitlesAndShares() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Async tasks are queued in this list instead of running, so the test decides when the
        // article load runs relative to the detail screen's lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        BabyCalendarActivity calendar = Robolectric.buildActivity(BabyCalendarActivity.class).setup().get();
        ListView list = (ListView) calendar.findViewById(android.R.id.list);
        ((ViewGroup) todayRow(list, 325)).getChildAt(2).performClick();
        // Child 2 of today's row is its first artifact view, matching
        // today().getArtifacts().get(0) checked below; the click only records the intent.
        Intent open = shadowOf(calendar).getNextStartedActivity();
        // The article is read before the page is on a window.
        ActivityController<EasyFragmentActivity> opening = Robolectric.buildActivity(EasyFragmentActivity.class, open).create().start();
        // The queued work runs between start and postCreate, and idle() then delivers its results
        // on the main thread before the screen is resumed and made visible.
        background.forEach(Runnable::run);
        idle();
        EasyFragmentActivity detail = opening.postCreate(null).resume().visible().get();

        Artifact article = today().getArtifacts().get(0);
        // Title and category are crossed here: the screen title shows the article's category,
        // while the view with the category id shows its title.
        assertEquals(article.getCategory(), detail.getTitle().toString());
        assertEquals(article.getTitle(), ((TextView) detail.findViewById(R.id.native_ad_detail_category)).getText().toString());
        WebView web = (WebView) detail.findViewById(R.id.native_ad_detail_webview);
        // The HTML is loaded with the en_US content host as base URL and must embed the article
        // title as an h2 heading.
        assertEquals(ContentBaseHost.en_US.getContentBaseHostUrl(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>" + article.getTitle() + "</h2>"));
        assertEquals(View.GONE, detail.findViewById(R.id.artifact_detail_banner_ad).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.option_share);
        // Share opens a dialog, and item 1 leads to a chooser whose wrapped EXTRA_INTENT is the
        // ACTION_SEND carrying the title as subject.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(article.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));

        // A checklist artifact: its add button puts it on the checklist, then its box ticks it off.
        Artifact item = app().getCheckListArtifacts().get(0);
        // The detail fragment is opened directly through the host's launch intent instead of from
        // a calendar row.
        open = EasyFragmentActivity.getLaunchIntent(calendar, BabyArtifactDetailFragment.class.getName(), 0,
                BabyArtifactDetailFragment.getArgs(item.getId(), null));
        detail = Robolectric.buildActivity(EasyFragmentActivity.class, open).setup().get();
        // The add button puts the artifact on the checklist, which makes its checkbox visible;
        // clicking the box then marks the stored item done.
        detail.findViewById(R.id.add_btn).performClick();
        CenteredCheckBox box = (CenteredCheckBox) detail.findViewById(R.id.artifact_detail_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        CheckListItem stored = app().getDatastore().getCheckListItems().get(0);
        // getArtifactId() is compared as a Long, so the artifact id is boxed to match.
        assertEquals(Long.valueOf(item.getId()), stored.getArtifactId());
        assertTrue(stored.isDone());

        // The plain detail screen, for an artifact the content doesn't hold, opens empty.
        assertFalse(Robolectric.buildActivity(ArtifactDetailActivity.class,
                new Intent().putExtra(ArtifactDetailActivity.EXTRA_ARTIFACT_ID, -1L)).setup().get().isFinishing());
    }

    @Test
    public void videoPlaysThroughThePlayerOrClosesForAnUnknownArtifact() throws Exception {
        BabyCalendarActivity calendar = Robolectric.buildActivity(BabyCalendarActivity.class).setup().get();
        Artifact video = app().getVideoArtifacts().get(0);
        // Scans month 0's days for one holding the first video artifact; the last matching day is
        // kept, and day stays null if none matches.
        Day day = null;
        for (Day d : app().getStageContent().getMonths().get(0).getDays()) {
            if (d.getArtifacts().contains(video)) {
                day = d;
            }
        }
        // A standalone row is built for that day instead of scrolling the list to it; artifact
        // views start at child 2, so the video's index among the day's artifacts is offset by 2.
        View row = new BabyDayListItem(day, Locale.US, 0).getView(calendar, null, null, null);
        ((ViewGroup) row).getChildAt(2 + day.getArtifacts().indexOf(video)).performClick();
        Intent play = shadowOf(calendar).getNextStartedActivity();
        BabyNativePlayerActivity player = Robolectric.buildActivity(BabyNativePlayerActivity.class, play).setup().get();
        idle();
        // After idle the player must still be open with its progress indicator not visible.
        assertFalse(player.isFinishing());
        assertNotEquals(View.VISIBLE, player.findViewById(R.id.video_progress).getVisibility());

        // The same intent with artifactId -1, an id the content does not hold, makes the player
        // finish during setup.
        play.putExtra("artifactId", -1L);
        assertTrue(Robolectric.buildActivity(BabyNativePlayerActivity.class, play).setup().get().isFinishing());
    }
}
