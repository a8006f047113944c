package com.fenvetix.mybabytoday.app.tools.feeding.foodtracker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.ContinueToFeed;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerCursor;

import java.text.SimpleDateFormat;

/**
 * The foods tried so far, grouped by whether to keep feeding them. A tapped row opens the entry
 * screen on that row; the menu adds a food or opens the info screen.
 */
@TrackPageView("Feeding Tool | Solid Food Tracker Summary Page")
public class SolidFoodSummaryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private static final int SOLID_FOOD_LOADER_ID = 1;
	/**
	 * The entry screen finds the tapped record by its row index in this same order, so the two must
	 * stay equal.
	 */
	private static final String SORT_ORDER = "continue_to_feed , date DESC";
	private static final String DATE_FORMAT = "MM/dd/yy";

	private SolidFoodAdapter adapter;
	private String trackingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solid_food_tracker_summary);
		setTitleWithFont(getString(R.string.solid_food_tracker_title));

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		adapter = new SolidFoodAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		trackingName = getIntent().getStringExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME");
		getSupportLoaderManager().initLoader(SOLID_FOOD_LOADER_ID, null, this);
	}

	/**
	 * Callers bring a running instance to the front, so the new intent replaces the old one; the
	 * loader keeps the list current by itself.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		trackingName = intent.getStringExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.solid_food_tracker_summary, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.add_food:
				startEntry(-1);
				return true;
			case R.id.info:
				Intent infoIntent = new Intent(this, SolidFoodInfoActivity.class);
				infoIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				infoIntent.putExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME", "Info");
				startActivity(infoIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startEntry(position);
	}

	/**
	 * A position of -1 adds a new food; any other edits the row at that position.
	 */
	private void startEntry(int position) {
		Intent entryIntent = new Intent(this, SolidFoodEntryActivity.class);
		if (position > -1) {
			entryIntent.putExtra("SelectedPosition", position);
		}
		if (trackingName != null) {
			entryIntent.putExtra("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE", trackingName);
		}
		startActivity(entryIntent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS, null, null, SORT_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * One row per food; the first row of each continue-to-feed group also shows the group's title.
	 */
	private static class SolidFoodAdapter extends CursorAdapter {

		SolidFoodAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.solid_food_tracker_summary_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			SolidFoodTrackerCursor row = new SolidFoodTrackerCursor(cursor);
			int group = row.getContinueToFeedAsInt();

			boolean firstOfGroup = true;
			if (cursor.moveToPrevious()) {
				firstOfGroup = row.getContinueToFeedAsInt() != group;
			}
			cursor.moveToNext();

			TextView header = (TextView) view.findViewById(R.id.section_header);
			header.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
			header.setText(ContinueToFeed.getResIdForEnum(ContinueToFeed.values()[group]));
			((TextView) view.findViewById(R.id.food_name)).setText(row.getFood());
			((TextView) view.findViewById(R.id.food_date)).setText(new SimpleDateFormat(DATE_FORMAT).format(row.getDate()));
		}
	}
}
