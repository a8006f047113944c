package com.fenvetix.mybabytoday.app.tools.feeding.foodtracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

/**
 * Explains the solid food tracker; its button starts the first entry. Callers name where the user
 * came from in EXTRA_TRACKING_NAME, which is handed on to the entry screen as its referral source.
 */
@TrackPageView("Feeding Tool | Solid Food Tracker Info Page")
public class SolidFoodInfoActivity extends BaseActivity implements View.OnClickListener {

	private String trackingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solid_food_tracker_info);
		setTitleWithFont(getString(R.string.solid_food_tracker_title));

		findViewById(R.id.start_tracking).setOnClickListener(this);
		trackingName = getIntent().getStringExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME");
	}

	/**
	 * Callers bring a running instance to the front, so the new intent replaces the old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		trackingName = intent.getStringExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME");
	}

	@Override
	public void onClick(View v) {
		Intent entryIntent = new Intent(this, SolidFoodEntryActivity.class);
		if (trackingName != null) {
			entryIntent.putExtra("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE", trackingName);
		}
		startActivity(entryIntent);
	}
}
