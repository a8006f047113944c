/*
 * Adds or edits one solid-food record in a content-provider table through a form, then moves on to
 * a summary or info screen. A selected-position argument puts the form in edit mode. When the
 * options menu is built, a cursor loader reads every record, and the row at that position fills
 * the form. The user sets a date with a calendar picker or a 0-to-7+ elapsed-days picker, picks
 * yes or no on feeding again, and picks one of three reactions. Submitting writes the record, logs
 * a tracking event and opens the summary screen, sometimes after a dialog. Deleting removes the
 * row, and a second load's row count then chooses the next screen.
 */
package com.fenvetix.mybabytoday.app.tools.feeding.foodtracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.WebContentActivity;
import com.fenvetix.calendarapp.util.RichTextUtils;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.ContinueToFeed;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodReaction;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerContentValues;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerCursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is itself the click listener for every tappable field, the date picker's callback
 * and the callback for both loaders, so each of these routes by view id or loader id.
 */
@TrackPageView(value = "Feeding Tool | Solid Food Tracker Entry Page")
public class SolidFoodEntryFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only the presence of this argument key turns on edit mode. Its int value is an index into
     * the loader's sorted cursor, not a row id.
     */
    public static final String SELECTED_POSITION = "SelectedPosition";
    /**
     * One day in milliseconds, used to step the date back by the picked day count. Seven days
     * gives 604,800,000, well inside int range.
     */
    private static final int MILLIS_IN_A_DAY = 86400000;
    private static final String DATE_FORMAT = "MM/dd/yy";
    private static final int SOLID_FOOD_LOADER_ID = 1;
    /**
     * This loader is started only after a delete. The count of rows it returns decides which
     * screen opens next.
     */
    private static final int RECORD_DELETED_LOADER_ID = 2;
    /**
     * Labels for picker values 0 to 7, so value 7 shows as "7+". The elapsed-days field uses the
     * same text, which lets the picker parse it back.
     */
    private static final String[] ELAPSED_DAYS_VALUES = new String[]{"0", "1", "2", "3", "4", "5", "6", "7+"};

    private TextView mehButton, noButton, yesButton, yuckButton, yumButton;
    private EditText dateFirstFed, whatHappened, daysElapsed;
    private LinearLayout inProgressContainer;
    private Button addEntry;
    /**
     * Set true when the first load returns no rows. It stays false until that load finishes.
     */
    private boolean firstFood = false;
    /**
     * The entry's date and time. The two pickers replace or change it, and it is filled from the
     * row when editing.
     */
    private Calendar solidFoodDate;
    private boolean updatingRecord = false;
    /**
     * -1 means no row is waiting to be loaded into the form.
     */
    private int selectedPosition = -1;
    private String trackingReferralSource = "";

    /**
     * Row id of the record being edited, set when the form is filled. It stays 0 until then and is
     * used in the delete selections.
     */
    private long entryId;
    private AutoCompleteTextView solidFoodName;
    private LinkSpanConverter converter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        converter = new LinkSpanConverter();

        // Edit mode depends only on the key being present, before any row has loaded.
        if (getArguments() != null && getArguments().containsKey(SELECTED_POSITION)) {
            this.selectedPosition = getArguments().getInt(SELECTED_POSITION);
            updatingRecord = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.solid_food_tracker_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new entry starts at the current date and time.
        solidFoodDate = Calendar.getInstance();
        inProgressContainer = (LinearLayout) view.findViewById(R.id.in_progress_container);
        addEntry = (Button) view.findViewById(R.id.add_entry);
        yesButton = (TextView) view.findViewById(R.id.yes_button);
        noButton = (TextView) view.findViewById(R.id.no_button);
        yumButton = (TextView) view.findViewById(R.id.yum);
        mehButton = (TextView) view.findViewById(R.id.meh);
        yuckButton = (TextView) view.findViewById(R.id.yuck);
        dateFirstFed = (EditText) view.findViewById(R.id.solid_food_date);
        whatHappened = (EditText) view.findViewById(R.id.what_happened);
        daysElapsed = (EditText) view.findViewById(R.id.days_elapsed);
        solidFoodName = (AutoCompleteTextView) view.findViewById(R.id.solid_food);
        solidFoodName.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.autocomplete_foods)));
        ((TextView) view.findViewById(R.id.continue_to_feed)).setText(RichTextUtils.replaceAll(Html.fromHtml(getString(R.string.solid_food_tracker_continue)), URLSpan.class, converter));
        ((TextView) view.findViewById(R.id.continue_to_feed)).setMovementMethod(new LinkMovementMethod());

        // Referral source for tracking. It stays the empty string when the argument is absent.
        if (getArguments() != null && getArguments().containsKey("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE")) {
            this.trackingReferralSource = getArguments().getString("com.fenvetix.calendarapp.app.EXTRA_REF_SOURCE");
        }

        // Hides the hint while the field has focus, and brings it back only if the field is left
        // empty.
        solidFoodName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    solidFoodName.setHint("");
                } else {
                    if (solidFoodName.getText().toString().isEmpty()) {
                        solidFoodName.setHint(getString(R.string.solid_food_tracker_food_hint));
                    }
                }
            }
        });

        whatHappened.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    whatHappened.setHint("");
                } else {
                    if (whatHappened.getText().toString().isEmpty()) {
                        whatHappened.setHint(getString(R.string.solid_food_tracker_what_happened_hint));
                    }
                }
            }
        });

        // Returns false so the default handling of the action still runs after focus is cleared
        // and the keyboard hidden.
        solidFoodName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    solidFoodName.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(solidFoodName.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        solidFoodName.clearFocus();

        addEntry.setOnClickListener(this);
        dateFirstFed.setOnClickListener(this);
        daysElapsed.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yumButton.setOnClickListener(this);
        mehButton.setOnClickListener(this);
        yuckButton.setOnClickListener(this);

        // Fills the date field with today, sets elapsed days to "0", and for a new entry hides and
        // clears the follow-up section.
        updateDateAndElapsedDays();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The menu is turned on here, so onCreateOptionsMenu, and with it the first loader start,
        // runs after the fragment resumes.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.solid_food_tracker_entry, menu);
        // Delete shows only while a position is still set. Once a row has filled the form the
        // position goes back to -1.
        if (selectedPosition > -1) {
            menu.findItem(R.id.delete).setVisible(true);
        }

        // initLoader reuses an existing loader with the same id and hands back its last result
        // instead of querying again, so rebuilding the menu does not start a second query.
        getLoaderManager().initLoader(SOLID_FOOD_LOADER_ID, null, SolidFoodEntryFragment.this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items fall through to the default of true. Other ids go to the base class.
        boolean consumed = true;
        switch (item.getItemId()) {


            case R.id.delete: {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.confirm_delete)).setMessage(getString(R.string.delete_solid_food)).setCancelable(false).setPositiveButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parameters are read from the form before the row is deleted, so the
                        // event shows what was on screen.
                        TrackingHelper.getInstance().trackEvent("deleteFoodEvent", getTrackingParams(), null);
                        // Deletes the row whose id matches entryId, with the id written into the
                        // selection string.
                        getActivity().getContentResolver().delete(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns._ID + " = " + entryId, null);
                        // Loader 2 queries the remaining rows. onLoadFinished then uses that count
                        // to choose the next screen.
                        getLoaderManager().initLoader(RECORD_DELETED_LOADER_ID, null, SolidFoodEntryFragment.this);
                    }
                }).setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            }

            case R.id.info: {
                Intent infoIntent = new Intent(getActivity(), SolidFoodInfoActivity.class);
                infoIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                infoIntent.putExtra("com.fenvetix.calendarapp.app.EXTRA_TRACKING_NAME", "Info");
                startActivity(infoIntent);
                break;
            }


            default: {
                consumed = super.onOptionsItemSelected(item);
            }
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.solid_food_date: {
                showDatePicker();
                break;
            }

            case R.id.days_elapsed: {
                showElapsedDaysPicker();
                break;
            }

            // Yes and no exclude each other. Tapping the selected one clears it, leaving neither,
            // which saves as OTHER.
            case R.id.yes_button: {
                yesButton.setSelected(!yesButton.isSelected());
                noButton.setSelected(false);
                break;
            }

            case R.id.no_button: {
                noButton.setSelected(!(noButton.isSelected()));
                yesButton.setSelected(false);
                break;
            }

            // At most one of the three reaction buttons stays selected. Tapping the active one
            // clears all three.
            case R.id.yum: {
                yumButton.setSelected(!yumButton.isSelected());
                mehButton.setSelected(false);
                yuckButton.setSelected(false);
                break;
            }

            case R.id.meh: {
                mehButton.setSelected(!mehButton.isSelected());
                yumButton.setSelected(false);
                yuckButton.setSelected(false);
                break;
            }

            case R.id.yuck: {
                yuckButton.setSelected(!yuckButton.isSelected());
                mehButton.setSelected(false);
                yumButton.setSelected(false);
                break;
            }

            case R.id.add_entry:
                enterPressed();
                break;
        }
    }

    /**
     * The food name is the only required field. An empty name shows a toast and nothing is
     * written.
     */
    private void enterPressed() {
        if (solidFoodName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "You must enter a food name", Toast.LENGTH_SHORT).show();
        } else {
            insertNewSolidFoodRecord();
            trackFoodEntry();
            // The first-food dialog comes before the no dialog. If there are no earlier records
            // and "no" is picked, only the first-food dialog shows. Each dialog opens the summary
            // when its button is pressed.
            if (firstFood) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.solid_food_tracker_first_food_title)).setMessage(R.string.solid_food_tracker_first_food_message).setCancelable(false).setPositiveButton(getString(R.string.solid_food_tracker_first_food_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSummary();
                    }
                }).show();
            } else if (noButton.isSelected()) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.solid_food_tracker_bad_food_title)).setMessage(R.string.solid_food_tracker_bad_food_message).setCancelable(false).setPositiveButton(getString(R.string.solid_food_tracker_bad_food_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSummary();
                    }
                }).show();
            } else {
                goToSummary();
            }
        }
    }

    /**
     * Finishing the activity after starting the summary takes this form out of the back stack.
     */
    private void goToSummary() {
        Intent summaryIntent = new Intent(getActivity(), SolidFoodSummaryActivity.class);
        summaryIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(summaryIntent);
        getActivity().finish();

    }

    /**
     * Editing deletes the old row and inserts a new one, so the edited record gets a new row id.
     */
    private void insertNewSolidFoodRecord() {
        if (updatingRecord) {
            getActivity().getContentResolver().delete(SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns._ID + " = " + entryId, null);
        }

        SolidFoodTrackerContentValues values = new SolidFoodTrackerContentValues();
        values.putFood(solidFoodName.getText().toString());
        values.putDate(solidFoodDate.getTime());
        // Yes wins over no; if neither is picked the value is OTHER. getContinueToFeed maps it the
        // same way.
        values.putContinueToFeed(yesButton.isSelected() ? ContinueToFeed.YES : noButton.isSelected() ? ContinueToFeed.NO : ContinueToFeed.OTHER);
        values.putReaction(getSelectedReaction());
        values.putDescription(whatHappened.getText().toString());
        getActivity().getContentResolver().insert(SolidFoodTrackerColumns.CONTENT_URI, values.values());

    }

    private SolidFoodReaction getSelectedReaction() {
        // Checks yum, then yuck, then meh, which saves as NOT_SURE. If none is picked the result
        // is OTHER.
        return yumButton.isSelected() ? SolidFoodReaction.YUM : yuckButton.isSelected() ? SolidFoodReaction.YUCK : mehButton.isSelected() ? SolidFoodReaction.NOT_SURE : SolidFoodReaction.OTHER;
    }

    /**
     * Used by getTrackingParams to build the tracking parameters.
     */
    private ContinueToFeed getContinueToFeed() {
        return yesButton.isSelected() ? ContinueToFeed.YES : noButton.isSelected() ? ContinueToFeed.NO : ContinueToFeed.OTHER;
    }


    private void showDatePicker() {
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, solidFoodDate.get(Calendar.YEAR), solidFoodDate.get(Calendar.MONTH), solidFoodDate.get(Calendar.DAY_OF_MONTH));
        // The newest date that can be picked is now, so no future date can be chosen.
        dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dpd.show();
    }

    private void showElapsedDaysPicker() {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMaxValue(7);
        picker.setMinValue(0);
        // Removes "+" so the field text "7+" becomes 7. This needs the field to hold text written
        // by this class.
        picker.setValue(Integer.valueOf(daysElapsed.getText().toString().replace("+", "")));
        // Displayed labels are set after the 0-to-7 range, and there are eight labels to match
        // those eight values.
        picker.setDisplayedValues(ELAPSED_DAYS_VALUES);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        picker.setLayoutParams(params);


        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.solid_food_tracker_days_elapsed)).setView(picker).setCancelable(false).setPositiveButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedValue = picker.getValue();
                // Resets to now and subtracts whole days. Picking 3 moves the date back
                // 259,200,000 ms, to the same time of day three days earlier.
                solidFoodDate = Calendar.getInstance();
                solidFoodDate.add(Calendar.MILLISECOND, -selectedValue * MILLIS_IN_A_DAY);
                updateDateAndElapsedDays();
            }
        }).setNegativeButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; the time of day stays. DatePicker months start at zero,
        // as Calendar's do.
        solidFoodDate.set(year, monthOfYear, dayOfMonth);
        updateDateAndElapsedDays();
    }

    private void updateDateAndElapsedDays() {
        dateFirstFed.setText(new SimpleDateFormat(DATE_FORMAT).format(solidFoodDate.getTime()));
        // Whole days in the absolute gap between now and the entry, rounded down. An entry set to
        // yesterday at a later clock time than now is less than 24 hours back, so it counts as 0.
        long elapsedDays = TimeUnit.MILLISECONDS.toDays(Math.abs(Calendar.getInstance().getTimeInMillis() - solidFoodDate.getTimeInMillis()));

        daysElapsed.setText(elapsedDays >= 7 ? "7+" : String.valueOf(elapsedDays));
        // For a new entry under two days old, the follow-up section is hidden. When editing it is
        // always shown.
        inProgressContainer.setVisibility(elapsedDays <= 1 && !updatingRecord ? View.GONE : View.VISIBLE);
        addEntry.setText(getString(updatingRecord ? R.string.solid_food_tracker_enter : R.string.solid_food_tracker_start));
        // While the section is hidden its selections and description are cleared, so a save writes
        // OTHER for both and an empty description.
        if (inProgressContainer.getVisibility() == View.GONE) {
            yesButton.setSelected(false);
            noButton.setSelected(false);
            yumButton.setSelected(false);
            yuckButton.setSelected(false);
            mehButton.setSelected(false);
            whatHappened.setText("");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both loaders use this query: all columns, sorted by continue_to_feed, then by newest
        // date. selectedPosition indexes this order, so changing the sort changes which row an
        // index picks.
        return new CursorLoader(getActivity(), SolidFoodTrackerColumns.CONTENT_URI, SolidFoodTrackerColumns.ALL_COLUMNS, null, null, "continue_to_feed , date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == SOLID_FOOD_LOADER_ID) {
            // Works out whether this would be the first record, for the dialog in enterPressed.
            firstFood = data.getCount() == 0;
            if (!firstFood && this.selectedPosition > -1) {
                SolidFoodTrackerCursor cursor = new SolidFoodTrackerCursor(data);
                cursor.moveToPosition(selectedPosition);
                // Cleared right after use, so later results handed back by initLoader do not
                // overwrite the user's edits.
                selectedPosition = -1;
                prePopulateFields(cursor);
            }
        } else if (loader.getId() == RECORD_DELETED_LOADER_ID) {
            // If rows remain after the delete the summary opens; if none remain the info screen
            // opens.
            Intent summaryIntent = new Intent(getActivity(), data.getCount() > 0 ? SolidFoodSummaryActivity.class : SolidFoodInfoActivity.class);
            summaryIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(summaryIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Sets the date fields the same way updateDateAndElapsedDays does, but always shows the
     * follow-up section and the enter label, whatever the entry's age.
     */
    private void prePopulateFields(SolidFoodTrackerCursor cursor) {
        entryId = cursor.getId();
        solidFoodName.setText(cursor.getFood());
        solidFoodDate.setTime(cursor.getDate());
        dateFirstFed.setText(new SimpleDateFormat(DATE_FORMAT).format(solidFoodDate.getTime()));
        long elapsedDays = TimeUnit.MILLISECONDS.toDays(Math.abs(Calendar.getInstance().getTimeInMillis() - solidFoodDate.getTimeInMillis()));
        daysElapsed.setText(elapsedDays >= 7 ? "7+" : String.valueOf(elapsedDays));
        inProgressContainer.setVisibility(View.VISIBLE);
        addEntry.setText(getString(R.string.solid_food_tracker_enter));

        whatHappened.setText(cursor.getDescription());
        // Maps the stored value back to the toggles. Any value other than YES or NO clears both.
        switch (cursor.getContinueToFeed()) {
            case YES:
                yesButton.setSelected(true);
                noButton.setSelected(false);
                break;
            case NO:
                yesButton.setSelected(false);
                noButton.setSelected(true);
                break;
            default:
                yesButton.setSelected(false);
                noButton.setSelected(false);
                break;
        }

        // NOT_SURE selects meh, the reverse of getSelectedReaction. Any other value clears all
        // three.
        switch (cursor.getReaction()) {
            case YUM:
                yumButton.setSelected(true);
                yuckButton.setSelected(false);
                mehButton.setSelected(false);
                break;
            case YUCK:
                yumButton.setSelected(false);
                yuckButton.setSelected(true);
                mehButton.setSelected(false);
                break;
            case NOT_SURE:
                yumButton.setSelected(false);
                yuckButton.setSelected(false);
                mehButton.setSelected(true);
                break;
            default:
                yumButton.setSelected(false);
                yuckButton.setSelected(false);
                mehButton.setSelected(false);
                break;
        }
        // Clearing focus after the text is set keeps the food hint from showing over a filled
        // field.
        solidFoodName.clearFocus();
    }

    /**
     * Returns only the referral source, which is the empty string if none was passed.
     */
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("foodEntryReferral", trackingReferralSource);
        return params;
    }

    /**
     * Builds every value from the current form. The reaction and feed-again values are their enum
     * names as strings.
     */
    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("foodName", solidFoodName.getText().toString());
        params.put("foodElapsed", daysElapsed.getText().toString());
        params.put("foodResponse", getSelectedReaction().toString());
        params.put("foodContinue", getContinueToFeed().toString());
        params.put("foodEntryReferral", trackingReferralSource);
        return params;
    }

    /**
     * The event name follows edit mode, not whether a row actually loaded.
     */
    private void trackFoodEntry() {
        if (updatingRecord) {
            TrackingHelper.getInstance().trackEvent("updateFoodEvent", getTrackingParams(), null);
        } else {
            TrackingHelper.getInstance().trackEvent("addFoodEvent", getTrackingParams(), null);
        }
    }

    /**
     * Replaces each URL span from the HTML string with a LinkSpan, so those links use the click
     * handling below.
     */
    private class LinkSpanConverter implements RichTextUtils.SpanConverter<URLSpan, LinkSpan> {
        @Override
        public LinkSpan convert(URLSpan span) {
            return new LinkSpan(span.getURL());
        }
    }

    /**
     * Keeps its own copy of the link target for onClick to use.
     */
    private class LinkSpan extends URLSpan {

        private String url;

        public LinkSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // With a network, opens the link in the in-app web screen with a tracking page name.
            // Without one, it shows a no-connectivity dialog.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("extra_tracking_page_name", "Solid Food Entry Page");
                startActivity(intent);
            } else {
                NetworkUtil.showNoConnectivityDialog(
                        getString(R.string.no_network_connectivity_dialog_title),
                        getString(R.string.no_network_connectivity_dialog_message),
                        getString(R.string.no_network_connectivity_dialog_button_text),
                        getActivity());
            }
        }
    }
}
