/*
 * Shows the tools menu screen by inflating the menu layout and placing a ToolsFragment in its
 * container.
 */
package com.fenvetix.mybabytoday.app.tools;

import android.os.Bundle;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

@TrackPageView("Tools")
public class ToolsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        ToolsFragment frag = new ToolsFragment();
        // replace swaps out any fragment already in the container for this new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment_container, frag).commit();
    }
}
