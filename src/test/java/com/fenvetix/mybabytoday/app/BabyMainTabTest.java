/*
 * Runs the splash and the main tab screen together. The shadows from TabActivityHost stand in for
 * the tab activity, tab host, tab spec and local activity manager, so the embedded tab screens run
 * under Robolectric. The single test checks the five tab labels and their order. It then checks
 * that tapping a calendar row's "+" puts that row's checklist artifact on the checklist tab's open
 * page and hides the "+", and that the tab chosen last is the one a new tab screen opens on. Two
 * helpers find a calendar row carrying a checklist artifact and the shown "+" inside it.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.ToolsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The tab screen itself, its tabs run through the host shim. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabActivityHost.TabActivityShadow.class, TabActivityHost.TabHostShadow.class,
        TabActivityHost.TabSpecShadow.class, TabActivityHost.LocalActivityManagerShadow.class})
public class BabyMainTabTest extends BabyMemberTestBase {

    /** The next row from today on that has a checklist artifact, scrolled to the top; returns its artifact. */
    private static Artifact scrollToChecklistArtifact(ListView list) throws InterruptedException {
        // The walk starts at the first visible row and goes forward with no end condition, so the
        // test relies on some later row having an artifact of type 2 or 3.
        for (int p = list.getFirstVisiblePosition(); ; p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof BabyDayListItem) {
                // The day is read from the private field "day" by reflection, so renaming that
                // field breaks this helper.
                Day day = ReflectionHelpers.getField(item, "day");
                for (Artifact artifact : day.getArtifacts()) {
                    // These are the two artifact type values this helper counts as checklist
                    // artifacts.
                    if (artifact.artifactType == 2 || artifact.artifactType == 3) {
                        // setSelection puts row p at the top, which makes it child 0 for
                        // shownPlus; idle lets the list lay out again.
                        list.setSelection(p);
                        idle();
                        return artifact;
                    }
                }
            }
        }
    }

    // A depth-first search that returns the first CenteredCheckBox that is shown, or null; isShown
    // also requires every ancestor to be visible.
    private static CenteredCheckBox shownPlus(View view) {
        if (view instanceof CenteredCheckBox && view.isShown()) {
            return (CenteredCheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CenteredCheckBox plus = shownPlus(group.getChildAt(i));
                if (plus != null) {
                    return plus;
                }
            }
        }
        return null;
    }

    @Test
    public void splashOpensTheTabsWhereACalendarPlusFillsTheChecklistAndTheLastTabComesBack() throws Exception {
        BabySplashActivity splash = Robolectric.buildActivity(BabySplashActivity.class).setup().get();
        Intent next = null;
        // Up to 20 rounds of idle are spent waiting for the splash to start its next screen.
        for (int i = 0; i < 20 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started no screen", next);
        // The tab screen is built from the splash's own intent, so any extras the splash set reach
        // it.
        ActivityController<BabyMainTabActivity> controller = Robolectric.buildActivity(BabyMainTabActivity.class, next).setup();
        BabyMainTabActivity tabs = controller.get();
        TabWidget widget = tabs.getTabWidget();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            // Each label is read from the R.id.tab_content text view inside the tab's indicator.
            labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_content)).getText().toString());
        }
        assertEquals(Arrays.asList("Calendar", "Checklist", "Birth Club", "Tools", "More"), labels);
        idle();

        // A "+" on a calendar row puts its artifact on the checklist and hides itself.
        ListView list = (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
        Artifact artifact = scrollToChecklistArtifact(list);
        CenteredCheckBox plus = shownPlus(list.getChildAt(0));
        plus.performClick();
        assertEquals(View.INVISIBLE, plus.getVisibility());
        // Tab index 1 is the checklist, whose open page must list just the artifact that was
        // added.
        widget.getChildTabViewAt(1).performClick();
        idle();
        BabyChecklistActivity checklist = (BabyChecklistActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertEquals(Arrays.asList(artifact.getTitle()), BabyChecklistTest.names(checklist, true));

        // The tab left open is the one shown on the next start.
        widget.getChildTabViewAt(3).performClick();
        // Tab index 3, the tools tab, is chosen, and then the screen is destroyed; the new screen
        // is built without the splash intent and must still open on tab 3 with ToolsActivity.
        controller.pause().stop().destroy();
        tabs = Robolectric.buildActivity(BabyMainTabActivity.class).setup().get();
        assertEquals(3, tabs.getTabHost().getCurrentTab());
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof ToolsActivity);
    }
}
