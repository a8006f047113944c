/*
 * Runs a web search for the terms passed in the fragment arguments and shows the results as a
 * paged list. onCreate configures the injected WebSearch service and starts the first request
 * through an AsyncServiceExecutor. Its completion fills the adapter and the header count, and adds
 * a More footer when more pages exist. Tapping the footer runs showNextPage, which requests the
 * following page on the same service and appends its entries, while other rows open
 * WebContentActivity with the entry URL. One executor is kept in serviceExecutor: showNextPage
 * cancels a running one, onPause cancels and drops it, and onResume restarts the first search if
 * nothing has arrived yet.
 */
package com.fenvetix.calendarapp.app.websearch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.WebEntry;
import com.fenvetix.app.model.WebSearchResults;
import com.fenvetix.app.service.WebSearch;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.InjectorProvider;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@TrackPageView("Web Search Result")
public class WebSearchResultsFragment extends BaseFragment {
    /**
     * Tag uses the runtime class name, so a subclass logs under its own name.
     */
    private final String LOGTAG = getClass().getName();

    TextView headerView;
    LayoutInflater inflater;
    ListView resultsListView;
    WebSearchResultsAdapter resultsAdapter;

    /**
     * Last page received; null until the first search completes, which onResume uses to decide
     * whether to search again and showNextPage reads for its page number.
     */
    WebSearchResults currResults;
    View moreFooterView;
    TextView moreFooterText;

    String searchTerms;

    WebSearch searchService;
    AsyncServiceExecutor serviceExecutor;

    /**
     * Counts behind the More footer text: total matches reported by the service and how many
     * entries the adapter holds so far. Both stay 0 when the first page is also the last.
     */
    int totalResultCount;
    int visibleResultCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intialize our injector and get references to services that we will need
        Bundle arguments = getArguments();
        // Read without a null check, so the fragment must be created with an arguments bundle;
        // formatSnippet later lowercases this value.
        searchTerms = arguments.getString("search-terms");
        searchService = ((InjectorProvider)getActivity().getApplication()).getInjector().getInstance(WebSearch.class);
        
        // Apply the search terms as soon as we have a reference to the service.
        searchService.setSearchTerms(searchTerms);
        
        // The first search starts in onCreate, and its completion writes to headerView and
        // resultsListView, which onCreateView creates.
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        RelativeLayout searchLayout = (RelativeLayout)inflater.inflate(R.layout.product_simple_list_with_header, null);
        headerView = (TextView)searchLayout.findViewById(R.id.section_header);
        // Shown until showInitialSearchResults replaces it with the result count; the list stays
        // hidden until then.
        headerView.setText(this.getString(R.string.searching));

        resultsListView = (ListView)searchLayout.findViewById(android.R.id.list);
        resultsListView.setVisibility(View.GONE);
        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer is a list row too, so it is told apart by view id; other positions
                // index straight into the adapter because no header views are added to this list.
                if (view.getId() == R.id.more_list_footer) {
                    showNextPage();
                } else  {
                    WebSearchResultsFragment.this.showSearchResultDetail(resultsAdapter.getItem(position));
                }
            }
        });

        return searchLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restart the initial search if it was cancelled before any results arrived
        if (currResults == null && !isRunningSearch()) {
            // onPause drops the executor even after success, so currResults is what shows whether
            // the first page ever arrived; a request that was cancelled before finishing is
            // started over.
            initListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Cancel any pending searches
        if (isRunningSearch()) {
            // Stops a request left running while the fragment is not visible; the field is then
            // nulled so isRunningSearch reports false until a new executor is made.
            serviceExecutor.cancel();
        }

        // Free up our service task.
        serviceExecutor = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * False when no executor exists, as after onPause, or when the current one is neither pending
     * nor running.
     */
    private boolean isRunningSearch() {
        return serviceExecutor != null &&
                (serviceExecutor.isPending() || serviceExecutor.isRunning());
    }

    private void showSearchResultDetail(WebEntry searchResultDetail) {
        Intent i = new Intent(getActivity(), WebContentActivity.class);
        i.putExtra("url", searchResultDetail.getUrl());
        startActivity(i);
    }

    /**
     * Builds and starts a fresh executor for the service's current settings, replacing the
     * reference in serviceExecutor without cancelling what it held.
     */
    private void initListView() {
        serviceExecutor = new AsyncServiceExecutor(searchService, new AsyncServiceExecutor.ServiceTaskDelegate() {
            @Override
            public void onStart() throws Exception {
            }

            @Override
            public void onComplete(Object results) {
                // Results can arrive after the fragment is detached; getActivity() is then null
                // and the page is dropped, leaving currResults null so onResume would search
                // again.
                if(WebSearchResultsFragment.this.getActivity() != null) {
                    showInitialSearchResults((WebSearchResults)results);
                    // The event carries the lowercased search term from getFlurryParams, or an
                    // empty map when the terms are empty.
                    TrackingHelper.getInstance().trackEvent("webSearch", WebSearchResultsFragment.this.getFlurryParams(), WebSearchResultsFragment.this);
                }
            }

            @Override
            public void onError(Exception e) {
                // Falls back to the literal unknown when the exception has no message.
                String msg = (e.getMessage() == null ? "unknown" : e.getMessage());
                Log.e(LOGTAG, msg);

                if(WebSearchResultsFragment.this.getActivity() != null) {
                    // Every failure shows the same connectivity message whatever its cause;
                    // acknowledging it sends a local broadcast with action
                    // intent-web-search-cancelled to receivers of that action.
                    OkDialog.newDialog(WebSearchResultsFragment.this.getActivity(),
                            WebSearchResultsFragment.this.getString(R.string.no_network_connectivity_dialog_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //When user clicks the "Ok" button, broadcast that the web search was cancelled
                                    Intent webSearchCancelledIntent = new Intent("intent-web-search-cancelled");
                                    LocalBroadcastManager.getInstance(WebSearchResultsFragment.this.getActivity()).sendBroadcast(webSearchCancelledIntent);
                                }
                            }).show();
                }
            }

            // Only logs; the list and header are left as they were.
            public void onCancelled() {
                Log.d(LOGTAG, "web search cancelled");
            }
        });

        serviceExecutor.executeAsync();
    }

    /**
     * Resets both counters and replaces the adapter with one backed by this page's results list.
     */
    private void showInitialSearchResults(WebSearchResults results) {
        currResults = results;
        visibleResultCount = 0;
        totalResultCount = 0;

        resultsAdapter = new WebSearchResultsAdapter(getActivity(), currResults.getResultsList());

        // add optional "More" footer
        if (currResults.getTotalPages() > currResults.getPageNum()) {
            // Counts are set only when more pages exist. Example: page 1 of 3 with 20 entries and
            // 47 matches gives visible 20, total 47 and a footer offering 20 more.
            totalResultCount = currResults.getNumResults();
            visibleResultCount = currResults.getResultsList().size();
            // addMoreFooter does nothing if a footer already exists, so only the first call places
            // it.
            addMoreFooter(currResults.getPerPage(), visibleResultCount, totalResultCount);
        }

        resultsListView.setAdapter(resultsAdapter);

        // The plural format is used only for counts above 1, so both 0 and 1 take the singular
        // format; the arguments are the count, then the search terms.
        headerView.setText(String.format(getString(results.getNumResults() > 1 ? R.string.web_search_result_count_format : R.string.web_search_result_count_format_singluar),
                results.getNumResults(), searchTerms));

        resultsListView.setVisibility(View.VISIBLE);
    }

    private void addMoreFooter(int perPageCount, int visibleCount, int totalCount) {
        // The null check keeps a second footer from being added; removeMoreFooterView clears the
        // field so one can be added again.
        if (moreFooterView == null) {
            moreFooterView = inflater.inflate(R.layout.more_list_footer, null);
            moreFooterText = (TextView)moreFooterView.findViewById(R.id.more_list_footer_text);
            resultsListView.addFooterView(moreFooterView);
            resultsAdapter.notifyDataSetChanged(); //TODO: Determine if this is necessary
            setMoreButtonText(moreFooterText, perPageCount, visibleCount, totalCount);
        }
    }

    private void setMoreButtonText(TextView tv, int perPageCount, int visibleCount, int totalCount) {
        // numLeft is capped at one page. Example: total 47, perPage 20 and visible 40 gives 7;
        // visible 20 gives 27, shown as 20.
        int numLeft = totalCount - visibleCount;
        String numLeftFormat = getString(R.string.product_next_results_format);
        // When nothing is left the old text stays, including a loading message set by
        // showNextPage.
        if (numLeft > 0) {
            numLeft = (numLeft > perPageCount) ? perPageCount : numLeft; // show at most one page worth
            tv.setText(String.format(numLeftFormat, numLeft));
        }
    }

    private void removeMoreFooterView() {
        if (moreFooterView != null) {
            // Both references are cleared so a later addMoreFooter inflates a new footer instead
            // of skipping.
            resultsListView.removeFooterView(moreFooterView);
            moreFooterView = null;
            moreFooterText = null;
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the page after currResults and appends its entries to the same adapter.
     */
    private void showNextPage() {
        // The next page follows the last page received (results count pages from 1, the service
        // from 0), so a cancelled or failed request is retried for the same page.
        searchService.setPageNum(currResults.getPageNum());

        //Cancel any pending searches
        if (isRunningSearch()) {
            // A repeated footer tap cancels the earlier request, so one request at a time stays
            // active.
            serviceExecutor.cancel();
        }

        serviceExecutor = new AsyncServiceExecutor(searchService, new AsyncServiceExecutor.ServiceTaskDelegate() {
            @Override
            public void onStart() throws Exception {
                // moreFooterText exists only while the footer is shown, and the footer is the only
                // thing that triggers this method.
                moreFooterText.setText(WebSearchResultsFragment.this.getString(R.string.product_next_results_loading));
            }

            @Override
            public void onComplete(Object results) {
                if(WebSearchResultsFragment.this.getActivity() != null) {
                    currResults = (WebSearchResults)results;
                    totalResultCount = currResults.getNumResults();
                    // visibleResultCount accumulates across pages, while totalResultCount is
                    // refreshed from each response.
                    visibleResultCount += currResults.getResultsList().size();

                    // On the last page the footer goes away; otherwise its text is recomputed from
                    // the updated counts, for example total 47, visible 40 and perPage 20 give 7.
                    if (currResults.getPageNum() == currResults.getTotalPages()) {
                        removeMoreFooterView();
                    }

                    for (WebEntry entry : currResults.getResultsList()) {
                        // Entries are appended after the existing rows, so earlier pages keep
                        // their positions.
                        resultsAdapter.add(entry);
                        setMoreButtonText(moreFooterText, currResults.getPerPage(), visibleResultCount, totalResultCount);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                String msg = (e.getMessage() == null ? "unknown" : e.getMessage());
                Log.e(LOGTAG, msg);

                if(WebSearchResultsFragment.this.getActivity() != null) {
                    OkDialog.newDialog(WebSearchResultsFragment.this.getActivity(),
                            WebSearchResultsFragment.this.getString(R.string.no_network_connectivity_dialog_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //When user clicks the "Ok" button, broadcast that the web search was cancelled
                                    Intent webSearchCancelledIntent = new Intent("intent-web-search-cancelled");
                                    LocalBroadcastManager.getInstance(WebSearchResultsFragment.this.getActivity()).sendBroadcast(webSearchCancelledIntent);
                                }
                            }).show();
                }
            }

            // Leaves the footer showing whatever text onStart set.
            public void onCancelled() {
                Log.d(LOGTAG, "web search cancelled");
             }
        });
        serviceExecutor.executeAsync();
    }

    /**
     * Fills each row's type, title and snippet from a WebEntry, bolding search words in the
     * snippet. Passing the title view id lets ArrayAdapter inflate the row layout; the default
     * title text it sets is overwritten below.
     */
    class WebSearchResultsAdapter extends ArrayAdapter<WebEntry> {
        /**
         * Working holder shared by all rows; each getView call points it at the holder stored in
         * the row being bound.
         */
        private ResultDetailViewHolder resultDetailViewHolder = new ResultDetailViewHolder();

        public WebSearchResultsAdapter(Context context, List<WebEntry> resultList) {
            super(context, R.layout.web_search_list_item, R.id.web_search_title, resultList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WebEntry data = getItem(position);

            // If the View is not there, fill it in
            if (convertView == null) {
                // Dynamically inflate the the View from the layout file
                convertView = super.getView(position, convertView, parent);

                // Create an info holder for temporary storage, rather than looking up the views again later.
                resultDetailViewHolder = new ResultDetailViewHolder();

                // Adjust the newly inflated View
                resultDetailViewHolder.type = (TextView)convertView.findViewById(R.id.web_search_type);
                resultDetailViewHolder.title = (TextView)convertView.findViewById(R.id.web_search_title);
                resultDetailViewHolder.snippet = (TextView)convertView.findViewById(R.id.web_search_snippet);

                // Save our view up for later
                convertView.setTag(resultDetailViewHolder);
            } else {
                // We don't need to build a new View, because we recycled it.
                // But now we need to re-assign/update its data.
                resultDetailViewHolder = (ResultDetailViewHolder)convertView.getTag();
            }

            // A null entry leaves a recycled row showing whatever it last held.
            if (data != null) {
                resultDetailViewHolder.type.setText(data.getType());
                resultDetailViewHolder.title.setText(data.getTitle());
                resultDetailViewHolder.snippet.setText(formatSnippet(data.getSnippet(), searchTerms));
            }

            return convertView;
        }
    }

    private static class ResultDetailViewHolder {
        public TextView type;
        public TextView title;
        public TextView snippet;
    }

    /**
     * Returns the lowercased search term under searchTerm, or an empty table when the terms are
     * null or empty.
     */
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String, Object> results = new Hashtable<String, Object>();

        if (StringUtils.isNotEmpty(searchTerms)) {
            results.put("searchTerm", searchTerms.toLowerCase());
        }

        return results;
    }

    /**
     * Holds the same content as getOmnitureParams as a String map; this is the map sent with the
     * webSearch event.
     */
    public Map<String, String> getFlurryParams() {
        Map<String, String> results = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(searchTerms)) {
            results.put("searchTerm", searchTerms.toLowerCase());
        }

        return results;
    }

    /**
     * Bolds every case-insensitive match of each search word. Example: snippet Fall Calendar fall
     * with terms fall gives bold spans [0,4) and [14,18). Neither argument may be null.
     */
    private static CharSequence formatSnippet(String sampleText, String searchTerms) {
        String workText = sampleText.toLowerCase();
        SpannableString results = new SpannableString(sampleText);

        // Bold every occurrence of each search word in the snippet
        String searchTermList[] = searchTerms.toLowerCase().trim().split("\\W+");

        int currIndex;

        // Splitting on \\W+ gives an empty first word when the terms start with punctuation, so
        // -fall yields an empty string and then fall. The empty check skips it, because an empty
        // term would match at every index.
        for (String term : searchTermList) {
            if (term.isEmpty()) {
                continue;
            }

            currIndex = -1;

            // Searching from currIndex+1 rather than from the end of the match also finds
            // overlapping matches, so aa in aaa matches at 0 and 1, and the spans simply overlap.
            while ((currIndex = workText.indexOf(term, currIndex+1)) != -1) {
                results.setSpan(new StyleSpan(Typeface.BOLD), currIndex, currIndex + term.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return results;
    }
}
