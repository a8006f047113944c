/*
 * Landing page with two tappable containers, one per feeding type. A tap opens
 * GettingEnoughActivity on the matching tab.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.gettingenough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.feeding.BaseFeedingAdFragment;

public class GettingEnoughLandingFragment extends BaseFeedingAdFragment implements
    View.OnClickListener {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.getting_enough_landing, container, false);
    // Both containers share this fragment as their listener, and onClick tells them apart by view
    // id.
    v.findViewById(R.id.breast_feeding_container).setOnClickListener(this);
    v.findViewById(R.id.formula_feeding_container).setOnClickListener(this);
    return v;
  }

  @Override
  public void onClick(View v) {
    // Only the breast-feeding container maps to tab 0; any other clicked id opens the formula tab,
    // which is 1.
    getActivity().startActivity(GettingEnoughActivity.getLaunchIntent(v.getContext(),
      v.getId() == R.id.breast_feeding_container ? GettingEnoughActivity.POSITION_BREAST_FEEDING
          : GettingEnoughActivity.POSITION_FORMULA_FEEDING));
  }

}
