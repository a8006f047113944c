package com.fenvetix.mybabytoday.app.more;

import android.os.Bundle;

import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

/**
 * The More tab: hosts a BabyMoreFragment inside the shared menu layout, as ToolsActivity does for
 * the tools list. The fragment reads this activity's intent for the settings deep link.
 */
public class BabyMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.layout.menu must contain menu_fragment_container, or the transaction fails.
        setContentView(R.layout.menu);
        BabyMoreFragment frag = new BabyMoreFragment();
        // Runs on every onCreate, also after recreation. Replace leaves only this new fragment in
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment_container, frag).commit();
    }
}
