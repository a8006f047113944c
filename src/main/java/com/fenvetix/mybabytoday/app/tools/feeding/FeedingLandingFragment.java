/*
 * Shows the feeding tool landing menu and sends each of its four buttons to a separate feeding
 * activity. While the fragment is resumed, a cursor loader queries the solid food tracker
 * provider. The query result sets a flag that decides whether the tracker button opens the summary
 * screen or the info screen. The loader is created in onResume and destroyed in onPause, so the
 * flag is refreshed each time the screen returns to the foreground.
 */
package com.fenvetix.mybabytoday.app.tools.feeding;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;
import com.fenvetix.mybabytoday.app.tools.feeding.agebyage.AgeByAgeActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.community.CommunityActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.foodtracker.SolidFoodInfoActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.foodtracker.SolidFoodSummaryActivity;
import com.fenvetix.mybabytoday.app.tools.feeding.gettingenough.GettingEnoughLandingActivity;

public class FeedingLandingFragment extends BaseFeedingAdFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id shared by init, destroy and the callbacks; onCreateLoader returns null
     * for any other id.
     */
    private static final int SOLID_FOOD_LOADER_ID = 1;
    /**
     * Set from the last solid food query; it stays false until the first load finishes, so a tap
     * before then opens the info screen.
     */
    private boolean hasFoods = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feeding_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.feeding_guide_btn).setOnClickListener(this);
        view.findViewById(R.id.feeding_baby_enough_btn).setOnClickListener(this);
        view.findViewById(R.id.community).setOnClickListener(this);
        view.findViewById(R.id.feeding_tracker_btn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-created on every resume because onPause destroys it; initLoader then runs a fresh
        // query and delivers the result to onLoadFinished.
        getLoaderManager().initLoader(SOLID_FOOD_LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(SOLID_FOOD_LOADER_ID);
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.feeding_guide_btn:
                i.setClass(getActivity(), AgeByAgeActivity.class);
                break;
            case R.id.feeding_baby_enough_btn:
                i.setClass(getActivity(), GettingEnoughLandingActivity.class);
                break;
            case R.id.community:
                i.setClass(getActivity(), CommunityActivity.class);
                break;
            case R.id.feeding_tracker_btn:
                // With any stored row the summary opens, and with none the info screen opens;
                // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
                // stacking a new one.
                i.setClass(getActivity(), hasFoods ? SolidFoodSummaryActivity.class : SolidFoodInfoActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME", "Landing Page");
                break;
        }
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return id == SOLID_FOOD_LOADER_ID ?
                new CursorLoader(getActivity(), SolidFoodTrackerColumns.CONTENT_URI,
                        SolidFoodTrackerColumns.ALL_COLUMNS, null, null, null) :
                null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == SOLID_FOOD_LOADER_ID) {
            // Only the row count is used; a cursor with zero rows, for example from an empty
            // tracker, makes hasFoods false.
            hasFoods = cursor.getCount() > 0;
        }
    }

    /**
     * Nothing to release here: the cursor is not kept, only the boolean derived from it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}
