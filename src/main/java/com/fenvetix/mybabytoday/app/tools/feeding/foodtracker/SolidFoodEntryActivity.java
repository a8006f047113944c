package com.fenvetix.mybabytoday.app.tools.feeding.foodtracker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.fenvetix.calendarapp.app.BaseFragmentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;

public class SolidFoodEntryActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resId = R.string.solid_food_tracker_add_entry;

		// Only the presence of the position extra marks an edit; its value does not affect the
		// title.
		boolean isEditing = getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("SelectedPosition");

		if (isEditing) {
			resId = R.string.solid_food_tracker_edit_entry;
		}

		setTitleWithFont(getString(resId));
	}

	@Override
	public Fragment getFragment() {
		Fragment solidFoodEntryFrag = Fragment.instantiate(this, SolidFoodEntryFragment.class.getName());

		// Arguments are set only when extras exist, so the fragment must cope with null arguments
		// on a plain add.
		if (getIntent().getExtras() != null) {
			Bundle args = new Bundle();

			if (getIntent().getExtras().containsKey("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE")) {
				args.putString("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE", getIntent().getExtras().getString("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE"));
			}

			if (getIntent().getExtras().containsKey("SelectedPosition")) {
				// getInt returns 0 if the stored value is not an int, which would select the first
				// entry.
				args.putInt("SelectedPosition", getIntent().getExtras().getInt("SelectedPosition"));
			}

			solidFoodEntryFrag.setArguments(args);
		}

		return solidFoodEntryFrag;
	}

	@Override
	public void onBackPressed() {
		// When the user presses back, we need to know if they should be taken to
		// the food info screen, or to the summary screen.
		// Check the number of items that the DB contains to find out where to go.
		getSupportLoaderManager().initLoader(0,null,this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return new CursorLoader(this, SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS,null,null,null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Depending on whether or not cursor data was found, we need to direct
		// the user to the correct view. If there's no data to show, we need to
		// show the food information activity. If there is data, we need to load up
		// the summary screen.
		Class nextActivityClass;

		// Any saved row, even just one, sends the user to the summary; an empty table goes to the
		// info screen.
		if (cursor.getCount() > 0) {
			nextActivityClass = SolidFoodSummaryActivity.class;
		} else {
			nextActivityClass = SolidFoodInfoActivity.class;
		}

		// bring the food screen to the front if it is already running
		Intent foodScreenIntent = new Intent(this, nextActivityClass);
		// Reorders an existing instance instead of stacking a duplicate, then finish() removes
		// this entry screen so back cannot return to it.
		foodScreenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		foodScreenIntent.putExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME", "Landing Page");

		startActivity(foodScreenIntent);
		finish();

	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}
}
