/*
 * Supplies the shared web search screen with a baby-specific history fragment and the app-wide
 * BabyDatastore, which is looked up from the hosting activity each time it is requested.
 */
package com.fenvetix.mybabytoday.app;

import android.support.v4.app.Fragment;

import com.fenvetix.calendarapp.app.SearchDatastore;
import com.fenvetix.calendarapp.app.websearch.WebSearchFragment;

public class BabyWebSearchFragment extends WebSearchFragment {

    @Override
    public Fragment getSearchHistoryFragment() {
        return new BabyWebSearchHistoryFragment();
    }

    @Override
    public SearchDatastore getSearchDatastore() {
        return BabyDatastore.getInstance(getActivity());
    }
}
