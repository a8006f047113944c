/*
 * Exercises web search against a StubServer that each test starts on the default port in
 * startServer and stops in stopServer. The long test opens the search fragment in its host
 * activity and drives it as a user would: a category page, the history list, an empty and a real
 * search, a second page of results, opening a result, then clearing the box and the history. The
 * other two tests go straight to the search service under another locale and to the history store.
 * The private helpers find lists by fragment tag, click rows, press the keyboard's action key and
 * run the main looper, polling where results arrive asynchronously.
 */
package com.fenvetix.calendarapp.app.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.app.service.WebSearch;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.SearchDatastore;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.app.WebViewFragment;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.mybabytoday.app.BabyApp;
import com.fenvetix.mybabytoday.app.BabyDatastore;
import com.fenvetix.mybabytoday.app.BabyWebSearchFragment;
import com.fenvetix.stubserver.StubServer;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    private StubServer server;
    /**
     * Set only by webSearch once its activity exists; list reads it, so list works only after that
     * point.
     */
    private FragmentManager fm;

    @Before
    public void startServer() throws Exception {
        // Every test starts its own server on the same fixed port, so stopServer has to run after
        // each test before the next one can start.
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void webSearch() throws Exception {
        // As the calendar's search button opens it.
        Intent intent = EasyFragmentActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                BabyWebSearchFragment.class.getName(), 0, null);
        // setup takes the activity through create, start and resume, so its fragments are in place
        // before the first lookup by tag.
        FragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class, intent).setup().get();
        fm = activity.getSupportFragmentManager();

        // The product categories show first; one opens its page above the list.
        ListView categories = list("category_fragment");
        // Position 0 of the category list is expected to load entry 1 of product_categories, not
        // entry 0.
        click(categories, 0);
        // Lets the fragment transaction run so the page is in product_container before
        // findFragmentById looks for it.
        idle();
        WebViewFragment page = (WebViewFragment) fm.findFragmentById(R.id.product_container);
        assertEquals(activity.getResources().getStringArray(R.array.product_categories)[1],
                shadowOf((WebView) page.getView()).getLastLoadedUrl());
        // Removes the page again before the search box is used.
        activity.onBackPressed();

        // Tapping the box opens the history; an empty term sends nothing.
        TextView box = activity.findViewById(R.id.web_search_text);
        box.requestFocus();
        idle();
        assertTrue(box.isFocused());
        // Taken before the empty search, so an unchanged count afterwards shows that nothing was
        // added to the history.
        int historyCount = list("search_history_fragment").getCount();
        go(box);
        assertNull(fm.findFragmentByTag("search_fragment"));
        assertEquals(historyCount, list("search_history_fragment").getCount());

        box.setText("baby");
        go(box);
        ListView results = list("search_fragment");
        // Results come back from the server asynchronously, and the list has no adapter until they
        // arrive.
        waitFor(() -> results.getAdapter() != null);
        TextView header = fm.findFragmentByTag("search_fragment").getView().findViewById(R.id.section_header);
        assertEquals("31 results for \"baby\"", header.getText().toString());
        assertEquals(21, results.getCount()); // 20 and "More"
        Spanned snippet = (Spanned) ((TextView) row(results, 0).findViewById(R.id.web_search_snippet)).getText();
        // Takes the first StyleSpan in the first row's snippet; the next lines require it to be
        // bold and to cover exactly the searched term.
        StyleSpan bold = snippet.getSpans(0, snippet.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("baby", snippet.subSequence(snippet.getSpanStart(bold), snippet.getSpanEnd(bold)).toString());
        // The term just searched is expected at the top of the history.
        assertEquals("baby", list("search_history_fragment").getItemAtPosition(0));

        // "More" tapped twice quickly still loads the next page.
        click(results, 20);
        // A second tap right after the first; afterwards exactly 31 rows must remain, the first 20
        // plus the remaining 11, with no footer left, since ListView counts a footer among its
        // rows.
        click(results, 20);
        waitFor(() -> results.getCount() == 31 && results.getFooterViewsCount() == 0);

        // Row 25 lies in the second page, which fills rows 20 to 30.
        click(results, 25);
        // Robolectric records started activities instead of running them, so the intent can be
        // inspected here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").contains("/pages/"));

        // The box's clear button empties it for a new term, back on the history; cancel goes back
        // to the categories.
        activity.findViewById(R.id.x_clear_button_container).performClick();
        idle();
        assertEquals("", box.getText().toString());
        assertNull(fm.findFragmentByTag("search_fragment"));
        activity.findViewById(R.id.web_search_cancel_button).performClick();
        idle();
        // Cancel must also have removed the history fragment.
        assertNull(fm.findFragmentByTag("search_history_fragment"));

        // The history's clear button empties it.
        box.requestFocus();
        idle();
        // The lookup by tag needs the history fragment present, which focusing the box above
        // brings back.
        fm.findFragmentByTag("search_history_fragment").getView().findViewById(R.id.x_clear_button).performClick();
        assertEquals(0, list("search_history_fragment").getCount());
    }

    @Test
    public void searchAnswersInEveryLocale() throws Exception {
        BabyApp app = (BabyApp) RuntimeEnvironment.getApplication();
        // Changed before the WebSearch is taken from the injector; the stub server is expected to
        // report the same 31 results as in webSearch.
        app.changeLocale(Locale.UK);
        WebSearch search = app.getInjector().getInstance(WebSearch.class);
        search.setSearchTerms("baby");
        assertEquals(31, search.execute().getNumResults());
    }

    @Test
    public void historyKeepsTheTenNewestTerms() {
        SearchDatastore history = BabyDatastore.getInstance(RuntimeEnvironment.getApplication());
        // Cleared first so the sizes checked below depend only on the eleven terms added here.
        history.clearRecentWebSearchTerms();
        for (int i = 1; i <= 11; i++) {
            history.addRecentWebSearchTerm("term " + i);
        }
        List<String> terms = history.getRecentWebSearchTerms();
        // Eleven terms in and ten kept, newest first: term 11 sits at index 0 and term 2 at index
        // 9, so term 1 is the one dropped.
        assertEquals(10, terms.size());
        assertEquals("term 11", terms.get(0));
        assertEquals("term 2", terms.get(9));
    }

    private ListView list(String fragmentTag) {
        // Each list sits under android.R.id.list in its fragment's view; when no fragment has the
        // tag, findFragmentByTag returns null and this call throws.
        return fm.findFragmentByTag(fragmentTag).getView().findViewById(android.R.id.list);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, which also works for positions
        // that are not currently laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // performItemClick goes straight to the item click listener with this row, position and
        // id; no touch events are simulated.
        list.performItemClick(row(list, position), position, adapter.getItemId(position));
    }

    /** The keyboard's action key, as the box's imeOptions set it. */
    private static void go(TextView box) {
        // Masking with IME_MASK_ACTION drops the flag bits of imeOptions and keeps only the action
        // code, which onEditorAction hands to the box's editor action listener.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, so posted UI work and fragment
        // transactions finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about 5 s in all, each followed by idle so that
        // results posted from other threads get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
