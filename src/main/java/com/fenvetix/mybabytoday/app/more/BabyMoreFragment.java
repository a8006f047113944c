/*
 * Handles taps in the More screen menu: "my_baby" opens EditMyBabyActivity, and any other id goes
 * to the inherited MoreFragment handling.
 */
package com.fenvetix.mybabytoday.app.more;

import android.content.Intent;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.more.MoreFragment;
import com.fenvetix.mybabytoday.app.EditMyBabyActivity;

@TrackPageView(flurryPage = "morePage", omniturePage = "More")
public class BabyMoreFragment extends MoreFragment {

    @Override
    public void onMenuItemClicked(String id) {
        // id must not be null, since equals is called on it.
        if (id.equals("my_baby")) {
            startActivity(new Intent(getActivity(), EditMyBabyActivity.class));
        } else {
            super.onMenuItemClicked(id);
        }
    }
}
