/*
 * Abstract host for the web search screen. Subclasses supply the search history fragment and the
 * datastore. Child screens are stacked in search_content_container: the category list is added in
 * onCreate, the history list when the search box gains focus, and a results fragment when terms
 * are submitted or picked from history. WEB_SEARCH_ACTION broadcasts go both ways. A history tap
 * arrives with the history flag set and is turned into doWebHistorySearch. A typed search sends
 * one without the flag, so the history list reloads. A back-stack listener resets the search box
 * once the stack empties. The receivers and the listener are registered in onCreate and removed in
 * onDestroy.
 */
package com.fenvetix.calendarapp.app.websearch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.SearchDatastore;
import com.fenvetix.calendarapp.app.widget.SearchBox;

@TrackPageView("Web Search")
public abstract class WebSearchFragment extends BaseFragment {
    /**
     * Both history taps and submitted searches use this action. Receivers tell them apart by
     * WEB_IS_HISTORY_SEARCH_EXTRA.
     */
    public static final String WEB_SEARCH_ACTION = "web-search";

    /** Terms to search for. String */
    public static final String WEB_SEARCH_TERMS_EXTRA = "search-terms";
    /** Boolean flag indicating whether the current search is a result of a history search to identify it to the results fragment */
    public static final String WEB_IS_HISTORY_SEARCH_EXTRA = "web-history-search";

    /** Broadcast action when search is cancelled. No extras */
    public static final String WEB_SEARCH_CANCELLED_ACTION = "intent-web-search-cancelled";

    /** Fragment tag for the search history fragment */
    private final String SEARCH_HISTORY_FRAGMENT = "search_history_fragment";
    /** Fragment tag for the search result fragment */
    private final String SEARCH_FRAGMENT = "search_fragment";
    /** Fragment tag for the category fragment */
    private final String CATEGORY_FRAGMENT = "category_fragment";

    /** Backstack name for category fragment */
    public static final String BACKSTACK_STATE_CATEGORY_FRAGMENT = "bs_state_category_fragment";
    /** Backstack name for search history fragment */
    public static final String BACKSTACK_STATE_SEARCH_HIST_FRAGMENT = "bs_state_search_hist_fragment";
    /** Backstack name for search result fragment */
    public static final String BACKSTACK_STATE_SEARCH_FRAGMENT = "bs_state_search_fragment";
    /** Backstack name for category webview */
    public static final String BACKSTACK_STATE_CATEGORY_WEBVIEW = "bs_state_category_webview";

    /** Search text box */
    private SearchBox searchBox;

    /** Container for "X" icon */
    private View clearSearchButton;

    /** Cancel search button */
    private TextView cancelButton;

    /**
     * The latest results fragment this instance created. doWebSearch removes it in the same
     * transaction that adds the next one.
     */
    private WebSearchResultsFragment searchFragment;

    /**
     * Performs a previous web search from the history.
     */
    BroadcastReceiver searchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag defaults to false, so the broadcast doWebSearch sends for its own search is
            // ignored here rather than starting the search a second time.
            if (intent.getBooleanExtra(WEB_IS_HISTORY_SEARCH_EXTRA, false)) {
                //Receive broadcast from the history fragment
                doWebHistorySearch(intent.getStringExtra(WEB_SEARCH_TERMS_EXTRA));
            }
        }
    };

    /**
     * Runs only once the view exists, since searchBox and cancelButton are assigned in
     * onViewCreated. Before that, a cancel broadcast has no effect.
     */
    private void cancelSearch() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            if (searchBox != null && cancelButton != null) {
                Fragment searchHistoryFragment = fm.findFragmentByTag(SEARCH_HISTORY_FRAGMENT);
                if (searchHistoryFragment != null) {
                    //If the search history is showing then pop the backstack.
                    fm.popBackStackImmediate(WebSearchFragment.BACKSTACK_STATE_SEARCH_HIST_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                searchBox.cancelSearch();
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reacts to WEB_SEARCH_CANCELLED_ACTION and reads no extras.
     */
    BroadcastReceiver searchCancelledBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelSearch();
        }
    };

    /**
     * Listens for backstack changes so we can adjust the search box accordingly.
     */
    FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            // No remaining entry means the user is back to the bare search screen (the host adds
            // this fragment without a back-stack entry), so the search UI is reset.
            if (fm.getBackStackEntryCount() == 0) {
                searchBox.cancelSearch();
                cancelButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Gets the appropriate search history fragment.
     *
     * @return
     */
    public abstract Fragment getSearchHistoryFragment();

    /**
     * Stores submitted terms; see addSearchTermsToHistory.
     */
    public abstract SearchDatastore getSearchDatastore();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        //Register search broadcast receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroy, so broadcasts are heard for the whole
        // life of the fragment instance, even while its view is destroyed.
        lbm.registerReceiver(searchBroadcastReceiver, new IntentFilter(WEB_SEARCH_ACTION));
        lbm.registerReceiver(searchCancelledBroadcastReceiver, new IntentFilter(WEB_SEARCH_CANCELLED_ACTION));
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        //add the category fragment
        if (getFragmentManager().findFragmentByTag(CATEGORY_FRAGMENT) == null) {
            final FragmentTransaction tx = getFragmentManager().beginTransaction();
            Fragment categoryFragment = new WebSearchFilterFragment();
            // Added without a back-stack entry, so the category list is the base layer. A
            // back-stack count of zero means only it and this host remain.
            tx.add(R.id.search_content_container, categoryFragment, CATEGORY_FRAGMENT);
            tx.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_search_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned here; the methods that use these views check them for null because broadcasts
        // can arrive before the view exists.
        searchBox = (SearchBox) view.findViewById(R.id.web_search_text);
        cancelButton = (TextView) view.findViewById(R.id.web_search_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBox.cancelSearch();
                hideKeyboard();
                // showCategoryFragment pops the history entry and anything above it, leaving the
                // category list visible.
                showCategoryFragment();
                cancelButton.setVisibility(View.GONE);
            }
        });
        // Hidden until a history or results fragment is added, which shows it again.
        cancelButton.setVisibility(View.GONE);
        clearSearchButton = view.findViewById(R.id.x_clear_button_container);
        clearSearchButton.setVisibility(View.VISIBLE);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this button, focuses the
                // box and opens the keyboard. Gaining focus in turn shows the history list.
                searchBox.setText("");
            }
        });
        setupSearchBox(searchBox);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(searchBroadcastReceiver);
        lbm.unregisterReceiver(searchCancelledBroadcastReceiver);
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    /**
     * Perform necessary setup for search box.
     *
     * @param searchBox
     */
    private void setupSearchBox(final EditText searchBox) {
        searchBox.setClickable(true);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // IME_ACTION_GO comes from the soft keyboard's action key.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    finishEditingSearchTerms();
                    handled = true;
                } else if (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) {
                    if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
                        finishEditingSearchTerms();
                    }
                    handled = true;
                }

                return handled;
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus matters. finishEditingSearchTerms clears focus before
                // searching, so submitting does not reopen the history.
                if (hasFocus) {
                    showSearchHistoryFragment();
                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //NOOP
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied box hides the clear button and requests focus. If the box did not
                // already have focus, this also brings up the history list through the focus
                // listener.
                if ("".equals(searchBox.getText().toString())) {
                    clearSearchButton.setVisibility(View.GONE);

                    //Request focus on the search box, if the user erased the
                    //entire query then they are probably going to enter a new one
                    searchBox.requestFocus();
                    showKeyboard();
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void finishEditingSearchTerms() {
        // Focus is cleared and the keyboard hidden even for empty text. Only non-empty text,
        // including whitespace such as " ", is saved and searched.
        String searchText = searchBox.getText().toString();
        searchBox.clearFocus();
        hideKeyboard();
        if (searchText != null && searchText.length() > 0) {
            // Saving before doWebSearch matters: doWebSearch's broadcast makes the history list
            // reload from the datastore, which then already holds the new term.
            addSearchTermsToHistory(searchBox.getText().toString());
            doWebSearch(searchBox.getText().toString());
        }
    }


    /**
     * If the search history fragment is not already being displayed then display it.
     */
    private void showSearchHistoryFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment searchHistoryFragment = fm.findFragmentByTag(SEARCH_HISTORY_FRAGMENT);
            // popBackStackImmediate with flag 0 pops only the entries above the history entry,
            // such as a results fragment, and keeps the history itself. The cancel button is left
            // as it is.
            if (searchHistoryFragment != null) {
                //Already showing, don't add.
                //Instead clear the fragment backstack to ensure its showing and bring it to the front
                fm.popBackStackImmediate(WebSearchFragment.BACKSTACK_STATE_SEARCH_HIST_FRAGMENT, 0);
                return;
            }

            // A fresh fragment from the subclass each time the history is not already present.
            final Fragment fragment = getSearchHistoryFragment();

            final FragmentTransaction tx = getFragmentManager().beginTransaction();
            tx.add(R.id.search_content_container, fragment, SEARCH_HISTORY_FRAGMENT);
            // The back-stack entry lets back or cancel remove the history list with one pop.
            tx.addToBackStack(WebSearchFragment.BACKSTACK_STATE_SEARCH_HIST_FRAGMENT);
            tx.commitAllowingStateLoss();

            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Popping the history entry inclusively also drops any results added after it. The category
     * fragment was added without a back-stack entry, so it normally survives the pop and is not
     * added again.
     */
    public void showCategoryFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null){
            //Remove the search history fragment if it has been set up
            Fragment searchHistoryFragment = fm.findFragmentByTag(SEARCH_HISTORY_FRAGMENT);
            if (searchHistoryFragment != null) {
                getFragmentManager().popBackStackImmediate(WebSearchFragment.BACKSTACK_STATE_SEARCH_HIST_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            //Check if the category fragment is already showing if so do nothing.
            if (fm.findFragmentByTag(CATEGORY_FRAGMENT) == null) {
                final FragmentTransaction tx = fm.beginTransaction();
                Fragment categoryFragment = new WebSearchFilterFragment();
                tx.add(R.id.search_content_container, categoryFragment, CATEGORY_FRAGMENT);
                tx.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Searches for a term from the recent search list
     * @param terms
     */
    public void doWebHistorySearch(String terms) {
        // Runs when a history term is tapped. Unlike doWebSearch, it neither saves the terms nor
        // broadcasts them.
        Activity activity = getActivity();
        if (activity != null) {
            hideKeyboard();
            searchBox.clearFocus();
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                showNetworkErrorDialogue(activity);
            } else {
                searchFragment = new WebSearchResultsFragment();
                searchFragment.setArguments(getSearchTermsBundle(terms));

                // Non-empty terms only make afterTextChanged show the clear button. Focus was
                // cleared just above, so the history list is not reopened.
                searchBox.setText(terms);

                FragmentTransaction tx = getTransitionFragmentTransaction();
                // A null transaction means there is no fragment manager. Nothing is added and the
                // cancel button stays unchanged.
                if (tx != null) {
                    tx.add(R.id.search_content_container, searchFragment, SEARCH_FRAGMENT);
                    tx.addToBackStack(WebSearchFragment.BACKSTACK_STATE_SEARCH_FRAGMENT);
                    tx.commitAllowingStateLoss();

                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showNetworkErrorDialogue(Context ctxt) {
        OkDialog.newDialog(ctxt, getString(R.string.no_network_connectivity_dialog_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Nothing
            }
        }).show();
    }

    /**
     * Adds the search terms to the search terms history.
     *
     * @param terms
     */
    private void addSearchTermsToHistory(String terms) {
        // When detached, the datastore is not touched and the term is not saved.
        if (getActivity() != null) {
            getSearchDatastore().addRecentWebSearchTerm(terms);
        }
    }

    /**
     * Returns null when the fragment has no fragment manager; callers then skip the whole
     * transaction.
     */
    public FragmentTransaction getTransitionFragmentTransaction() {
        FragmentManager fm = getFragmentManager();
        return fm == null ? null : fm.beginTransaction();
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null window token means the search box is not attached to a window, and the call
            // is skipped.
            if (imm != null && searchBox != null && searchBox.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && searchBox != null && searchBox.getWindowToken() != null) {
                imm.showSoftInput(searchBox, 0);
            }
        }
    }

    private void doWebSearch(String terms) {
        Activity activity = getActivity();
        if (activity != null) {
            // The network is checked first. When it is missing, the dialog appears and the
            // keyboard and focus stay as they were.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                showNetworkErrorDialogue(activity);
            } else {
                hideKeyboard();
                searchBox.clearFocus();

                FragmentTransaction tx = getTransitionFragmentTransaction();
                if (tx != null) {
                    if (searchFragment != null) {
                        // Removing the previous results in the same transaction avoids stacking
                        // two results fragments under the same tag.
                        tx.remove(searchFragment);
                    }

                    searchFragment = new WebSearchResultsFragment();
                    searchFragment.setArguments(getSearchTermsBundle(terms));

                    tx.add(R.id.search_content_container, searchFragment, SEARCH_FRAGMENT);
                    tx.addToBackStack(WebSearchFragment.BACKSTACK_STATE_SEARCH_FRAGMENT);
                    tx.commitAllowingStateLoss();

                    cancelButton.setVisibility(View.VISIBLE);

                    //Broadcast this search so it can be added to the recent searches
                    Intent searchIntent = new Intent(WebSearchFragment.WEB_SEARCH_ACTION);
                    searchIntent.putExtra(WEB_SEARCH_TERMS_EXTRA, terms);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(searchIntent);
                }
            }
        }
    }

    /**
     * Builds the results fragment's arguments with the terms stored under WEB_SEARCH_TERMS_EXTRA.
     */
    private Bundle getSearchTermsBundle(String terms) {
        Bundle bundle = new Bundle();
        bundle.putString(WebSearchFragment.WEB_SEARCH_TERMS_EXTRA, terms);

        return bundle;
    }
}
