/*
 * Gives the shared search history list the app-wide BabyDatastore, looked up from the hosting
 * activity each time it is requested.
 */
package com.fenvetix.mybabytoday.app;

import com.fenvetix.calendarapp.app.SearchDatastore;
import com.fenvetix.calendarapp.app.websearch.WebSearchHistoryFragment;

public class BabyWebSearchHistoryFragment extends WebSearchHistoryFragment {

    @Override
    public SearchDatastore getSearchDatastore() {
        return BabyDatastore.getInstance(getActivity());
    }
}
