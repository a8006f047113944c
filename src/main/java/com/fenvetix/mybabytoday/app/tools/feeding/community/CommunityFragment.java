/*
 * Shows two feeding-community choices, breastfeeding and formula, under a header drawn in an asset
 * font. A tap on either choice picks a group web address and a tracking page name. With a network
 * available, both go to WebContentActivity as intent extras; without one, a no-connectivity dialog
 * appears.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.community;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.feeding.BaseFeedingAdFragment;

public class CommunityFragment extends BaseFeedingAdFragment implements View.OnClickListener {

	private static final String BREAST_URL = "http://community.example/groups/a25215/breastfeeding_support_and_help";
	private static final String FORMULA_URL = "http://community.example/groups/a15135/formula-feeding_families";

	private static final String HEADER_FONT = "fonts/Museo_Slab_500.otf";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.community_fragment, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Both choices share this fragment's onClick, which tells them apart by view id.
		v.findViewById(R.id.breast).setOnClickListener(this);
		v.findViewById(R.id.formula).setOnClickListener(this);
		((TextView) v.findViewById(R.id.header)).setTypeface(Typeface.createFromAsset(getResources().getAssets(), HEADER_FONT));
	}

	@Override
	public void onClick(View view) {
		// Only the two known ids replace these empty defaults.
		String url = "";
		String tracking = "";

		switch (view.getId()) {
			case R.id.breast:
				url = BREAST_URL;
				tracking = "Feeding Tool Community: Breast feeding";
				break;
			case R.id.formula:
				url = FORMULA_URL;
				tracking = "Feeding Tool Community: Formula feeding";
				break;
			default:
				break;
		}

		// The check runs after the choice is made, so the dialog appears whichever button was
		// tapped.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			Intent intent = new Intent(getActivity(), WebContentActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("extra_tracking_page_name", tracking);
			startActivity(intent);
		} else {
			NetworkUtil.showNoConnectivityDialog(getString(R.string.no_network_connectivity_dialog_title), getString(R.string.no_network_connectivity_dialog_message), getString(R.string.no_network_connectivity_dialog_button_text), getActivity());
		}
	}
}
