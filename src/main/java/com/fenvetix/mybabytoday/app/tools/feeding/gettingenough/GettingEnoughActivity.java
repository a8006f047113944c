/*
 * Builds the two-tab "is baby getting enough" screen, with tab 0 for breast feeding and tab 1 for
 * formula feeding. SlidingTabActivity gets its pager adapter from getAdapter, and the inner
 * adapter creates one GettingEnoughFragment per tab. Each fragment learns its tab index and page
 * title through its arguments bundle. getLaunchIntent is how callers open the screen on a chosen
 * tab.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.gettingenough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.base.SlidingTabActivity;

public class GettingEnoughActivity extends SlidingTabActivity {

  /**
   * Inner, non-static class, so it can call the activity's getString and pass the activity as the
   * context for Fragment.instantiate.
   */
  public class GettingEnoughAdapter extends FragmentStatePagerAdapter {

    public GettingEnoughAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Only position 0 gets the breast-feeding title; every other position, including any out of
      // range, gets the formula title.
      return getString(position == POSITION_BREAST_FEEDING ? R.string.feeding_expert_breast_feeding_title
          : R.string.feeding_expert_formula_feeding_title);
    }

    @Override
    public int getCount() {
      // Must stay in step with the two POSITION_ constants, because getPageTitle and the
      // fragment's switch only tell positions 0 and 1 apart.
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      Bundle args = new Bundle();
      // A new fragment is made on every call; being a FragmentStatePagerAdapter, the pager may
      // drop off-screen pages and call this again later.
      GettingEnoughFragment frag = (GettingEnoughFragment) Fragment.instantiate(GettingEnoughActivity.this,
        GettingEnoughFragment.class.getName());
      args.putInt(GettingEnoughFragment.POSITION, position);
      // The title is stored as ARTIFACT_NAME so the fragment's trackView can report which tab was
      // viewed.
      args.putString(GettingEnoughFragment.ARTIFACT_NAME, getPageTitle(position).toString());
      args.putBoolean("ARG_IN_PAGER", true);
      frag.setArguments(args);
      return frag;
    }
  }

  public static final int POSITION_BREAST_FEEDING = 0;

  public static final int POSITION_FORMULA_FEEDING = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleWithFont(getString(R.string.feeding_is_baby_getting_enough_long_title_question));
  }

  @Override
  protected PagerAdapter getAdapter(FragmentManager supportFragmentManager) {
    return new GettingEnoughAdapter(supportFragmentManager);
  }

  /**
   * For example, startingPosition 1 sends SlidingTabActivity.addExtras the formula tab as the
   * starting tab.
   */
  public static Intent getLaunchIntent(Context c, int startingPosition) {
    Intent i = new Intent(c, GettingEnoughActivity.class);
    SlidingTabActivity.addExtras(i, startingPosition);
    return i;
  }
}
