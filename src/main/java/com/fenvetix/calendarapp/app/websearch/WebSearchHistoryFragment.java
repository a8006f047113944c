/*
 * Lists recent search terms from the datastore supplied by a subclass. Tapping a term broadcasts
 * WEB_SEARCH_ACTION with the history flag set, and WebSearchFragment turns that into a history
 * search. The clear button empties both the datastore and the displayed list. onCreate builds the
 * adapter around the terms loaded from the datastore and registers a receiver, removed in
 * onDestroy, that reloads the list on every WEB_SEARCH_ACTION broadcast, including the ones this
 * fragment sends itself.
 */
package com.fenvetix.calendarapp.app.websearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.SearchDatastore;

import java.util.List;

public abstract class WebSearchHistoryFragment extends BaseFragment {

    TextView headerView;
    ImageView clearButton;
    /**
     * The list handed to the adapter, so the adapter uses it as its backing list. clearTerms
     * empties it directly and then notifies the adapter.
     */
    List<String> recentTerms;
    ArrayAdapter<String> termsAdapter;

    /** Listens for search broadcasts so it can refresh the recents list if necessary */
    BroadcastReceiver searchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads from the datastore on any search broadcast. An empty term list simply leaves
            // the list cleared.
            if (termsAdapter != null) {
                termsAdapter.clear();
                for (String term : getRecentTerms()) {
                    // Turning off per-add notification avoids a redraw for each term. The single
                    // notifyDataSetChanged after the loop updates the list once.
                    termsAdapter.setNotifyOnChange(false);
                    termsAdapter.add(term);
                }
                termsAdapter.notifyDataSetChanged();
            }
        }
    };

    public abstract SearchDatastore getSearchDatastore();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        recentTerms = getRecentTerms();
        termsAdapter = getTermsAdapter(recentTerms);

        // Registered here and unregistered in onDestroy, matching the lifetime of termsAdapter.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchBroadcastReceiver, new IntentFilter(WebSearchFragment.WEB_SEARCH_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_simple_list_with_header, container ,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (TextView) view.findViewById(R.id.section_header);
        clearButton = (ImageView) view.findViewById(R.id.x_clear_button);
        clearButton.setVisibility(View.VISIBLE);
        headerView.setText(getString(R.string.recent_searches));

        final ListView productRecentSearchListView = (ListView) view.findViewById(android.R.id.list);
        productRecentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The adapter holds plain strings, so the tapped row is the term itself.
                final String terms = (String) adapterView.getItemAtPosition(pos);
                doRecentSearch(terms);
            }
        });
        productRecentSearchListView.setAdapter(termsAdapter);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTerms();
            }
        });
    }


    private List<String> getRecentTerms() {
        return getSearchDatastore().getRecentWebSearchTerms();
    }

    /**
     * The datastore is cleared first, then the adapter's backing list, and then the adapter is
     * notified so the rows disappear.
     */
    private void clearTerms() {
        getSearchDatastore().clearRecentWebSearchTerms();
        recentTerms.clear();
        termsAdapter.notifyDataSetChanged();
    }

    private void doRecentSearch(String terms) {
        final Intent historySearchBroadcast = new Intent(WebSearchFragment.WEB_SEARCH_ACTION);
        historySearchBroadcast.putExtra(WebSearchFragment.WEB_SEARCH_TERMS_EXTRA, terms);
        // The flag makes WebSearchFragment run the search. The same broadcast also reaches this
        // fragment's receiver, which reloads the list.
        historySearchBroadcast.putExtra(WebSearchFragment.WEB_IS_HISTORY_SEARCH_EXTRA, true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(historySearchBroadcast);
    }

    private ArrayAdapter<String> getTermsAdapter(List<String> terms) {
        // The adapter wraps the given list rather than copying it, which is what lets clearTerms
        // work on recentTerms.
        return new ArrayAdapter<String>(getActivity(), R.layout.product_simple_list_item,
                R.id.product_simple_list_item_text, terms);
    }
}
