/*
 * Drives the checklist screen under Robolectric through one item's whole life: writing an own item
 * on the edit screen, adding a calendar artifact from the existing-artifacts list, ticking an item
 * so it moves to the done page, editing it from the long-press menu, opening its detail screen and
 * deleting the other item. The page and names helpers find the open or done page by its
 * ARG_IS_OPEN argument among the tab container's child fragments and read the names it lists;
 * BabyMainTabTest reuses them. The controller field holds the screen under test, so add and
 * contextMenu work only after the test has built it.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BabyChecklistTest extends BabyMemberTestBase {

    /**
     * Set at the start of the test; add and contextMenu read the live activity from it, which is a
     * new instance after recreate.
     */
    private ActivityController<BabyChecklistActivity> controller;

    /** The open or the done page. */
    static BabyChecklistFragment page(BabyChecklistActivity checklist, boolean open) {
        // The pages are child fragments of the container fragment, so the search goes through its
        // child fragment manager, not the activity's. If no page's flag matches, for example
        // before the pages are attached, the method throws AssertionError.
        Fragment tabs = checklist.getSupportFragmentManager().findFragmentById(R.id.baby_checklist_frag_container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getBoolean("ARG_IS_OPEN") == open) {
                return (BabyChecklistFragment) page;
            }
        }
        throw new AssertionError("no page");
    }

    static List<String> names(BabyChecklistActivity checklist, boolean open) {
        // Items are read through the ListView from its adapter, so the result holds every item in
        // adapter order, not just the rows laid out on screen.
        ListView list = (ListView) page(checklist, open).getView().findViewById(R.id.checklist_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((CheckListItem) list.getItemAtPosition(i)).getActivityName());
        }
        return names;
    }

    /** Chooses the "+" dialog's entry and returns the screen it starts. */
    private Intent add(int choice) {
        // The handler is called with no view, and then the latest alert dialog's entry is clicked;
        // in the test, entry 0 leads to the existing-artifacts list and entry 1 leads to writing
        // an own item.
        controller.get().addClicked(null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next started screen, or null if none was started.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Long-press menu entry on a page's row. The menu info names the pressed row, as the list gives
     * it, and the screen hands the choice to its fragments, as a context menu does.
     */
    private void contextMenu(boolean open, int position, int itemId) {
        ListView list = (ListView) page(controller.get(), open).getView().findViewById(R.id.checklist_listview);
        // getChildAt takes the index among laid-out rows, so the adapter position is offset by the
        // first visible position; position 3 with row 2 at the top gives child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        MenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position is passed as both the adapter position and the row id.
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        };
        // The item goes in through onMenuItemSelected with the context-menu feature, so the screen
        // routes it as a context-menu choice, and the page that owns the row must act on it.
        controller.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    private static EditCheckListItemActivity save(Intent editScreen, String name) {
        // A fresh edit screen is built from the given intent on each call, which lets the test
        // reuse one intent for a refused save and then a good one.
        EditCheckListItemActivity edit = Robolectric.buildActivity(EditCheckListItemActivity.class, editScreen).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.edit_checklist_activity);
        field.setText(name);
        edit.saveClicked(null);
        return edit;
    }

    @Test
    public void checklistAddsChecksEditsAndDeletesItems() throws Exception {
        controller = Robolectric.buildActivity(BabyChecklistActivity.class).setup();
        idle();
        // setup has run create, start and resume, and idle has let the first load finish, so an
        // empty open page means nothing was stored before the test.
        assertEquals(Arrays.asList(), names(controller.get(), true));

        // Write my own: an empty name is refused, a named item is stored.
        Intent create = add(1);
        // An empty name must keep the edit screen open and show an error dialog.
        EditCheckListItemActivity edit = save(create, "");
        assertFalse(edit.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(save(create, "Pack the diaper bag").isFinishing());

        // Add from the existing checklist artifacts: row 0 is the month's header.
        EasyFragmentActivity existing = Robolectric.buildActivity(EasyFragmentActivity.class, add(0)).setup().get();
        idle();
        ListView existingList = (ListView) existing.findViewById(android.R.id.list);
        // The existing-artifacts list puts the month's header at position 1's left, so position 1
        // is the first artifact row, turned into a child index as in contextMenu.
        existingList.getChildAt(1 - existingList.getFirstVisiblePosition()).findViewById(R.id.cal_cli_add_btn).performClick();
        // The test takes the clicked row to show the first of the app's checklist artifacts.
        String artifactTitle = app().getCheckListArtifacts().get(0).getTitle();

        // Pausing and resuming lets the checklist screen show items saved by the other screens;
        // the artifact's item is expected before the own item.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList(artifactTitle, "Pack the diaper bag"), names(controller.get(), true));

        // Ticking an item moves it to the done list.
        ListView open = (ListView) page(controller.get(), true).getView().findViewById(R.id.checklist_listview);
        // Child 1 is the own item, assuming the list is scrolled to the top.
        open.getChildAt(1).findViewById(R.id.checklist_item_checkbox).performClick();
        idle();
        assertEquals(Arrays.asList(artifactTitle), names(controller.get(), true));
        assertEquals(Arrays.asList("Pack the diaper bag"), names(controller.get(), false));

        // Edit the own item, delete the artifact's.
        contextMenu(false, 0, R.id.cli_edit);
        assertTrue(save(shadowOf(controller.get()).getNextStartedActivity(), "Pack the hospital bag").isFinishing());
        controller.pause().resume();
        idle();
        ListView done = (ListView) page(controller.get(), false).getView().findViewById(R.id.checklist_listview);
        // A tap on a done row opens a detail screen, which must show the edited name.
        done.performItemClick(done.getChildAt(0), 0, 0);
        EasyFragmentActivity detail = Robolectric.buildActivity(EasyFragmentActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertTrue(detail.findViewById(R.id.native_ad_detail_title).isShown());
        assertEquals("Pack the hospital bag", ((TextView) detail.findViewById(R.id.native_ad_detail_title)).getText().toString());
        // Row 0 on the open page is the artifact's item.
        contextMenu(true, 0, R.id.cli_delete);
        idle();
        assertEquals(Arrays.asList(), names(controller.get(), true));
        assertEquals(Arrays.asList("Pack the hospital bag"), names(controller.get(), false));
        // One item is left in the datastore, so the delete removed it from storage and not just
        // from the list.
        assertEquals(1, app().getDatastore().getCheckListItems().size());

        // After the rebuild, the activity's own fragment manager must hold a single fragment, the
        // tab container.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
