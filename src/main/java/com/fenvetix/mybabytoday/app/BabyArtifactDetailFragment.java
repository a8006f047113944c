/*
 * Shows the detail screen for one artifact or one checklist item, building on the shared artifact
 * detail fragment. An optional CheckListItem in the arguments decides what is shown. When that
 * item is not tied to an artifact, its name and description replace the title, the web content and
 * the shared text. For checklist artifacts, configureCheckbox either binds the matching to-do
 * entry in BabyDatastore or shows an add button that creates one. The delete option only appears
 * while the passed item is still in the datastore's list. Tracking names and parameters are built
 * from mArtifact's month and day.
 */
package com.fenvetix.mybabytoday.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.ArtifactDetailFragment;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@TrackPageView(flurryPage = "viewArtifact", omniture = true)
public class BabyArtifactDetailFragment extends ArtifactDetailFragment {
    private CheckListItem mCheckListItem;
    private BabyDatastore mBabyDatastore;
    private ImageView mAddButton;
    private View mAddContainer;

    protected static final String BUNDLE_CLI = "bundle_cli";


    /**
     * Builds the argument bundle that onCreate reads back. The artifact id key is only written
     * when artifactId is non-null, while the checklist item is always stored, even as null.
     */
    public static Bundle getArgs(Long artifactId, CheckListItem cli) {
        Bundle b = new Bundle();
        if (artifactId != null) {
            b.putLong("bundle_artifact_id", artifactId);
        }
        //add the BUNDLE_CLI data. This value may be null.
        b.putSerializable(BUNDLE_CLI, cli);
        return b;
    }

    /**
     * Helper method to get a fully configured new fragment
     * @param artifactId Artifact_ID for the displayed text
     * @param cli The current CLI item, this may be null if the fragment is invoked from the calendar.
     */
    static BabyArtifactDetailFragment newInstance(Long artifactId, CheckListItem cli) {
        BabyArtifactDetailFragment fragment = new BabyArtifactDetailFragment();
        fragment.setArguments(getArgs(artifactId, cli));
        return fragment;
    }

    /**
     * The two arguments are the month and day numbers, so months 3 and days 12 format as "Detail
     * Page | Month 3 | Day 12".
     */
    static final String OMNITURE_PAGENAME_PATTERN = "Detail Page | Month {0,number,integer} | Day {1,number,integer}";
    /**
     * A single formatter is kept in a static field and is shared by every instance of the
     * fragment.
     */
    static MessageFormat omnitureFormat = new MessageFormat(OMNITURE_PAGENAME_PATTERN);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The datastore is fetched here because the menu and checkbox code both read its checklist
        // later.
        mBabyDatastore = BabyDatastore.getInstance(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // The item stays null when the fragment has no arguments or was opened without one,
            // for example from the calendar.
            mCheckListItem = (CheckListItem) args.getSerializable(BUNDLE_CLI); //this may be null
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only checklist items that are not backed by an artifact replace the content drawn by
        // super. Artifact-backed items keep the artifact's own text.
        if (mCheckListItem != null && !mCheckListItem.isArtifact()) {

            //this detail fragment was invoked from the checklist or mytodo area
            mCheckboxTitle.setText(mCheckListItem.getActivityName());

            // loadData renders the text as HTML, where plain newlines collapse, so "Feed\nBurp" is
            // turned into "Feed<br />Burp" to keep the line break.
            String desc = mCheckListItem.getDescription().replace("\n", "<br />");
            mContentWebView.loadData(desc, "text/html", "UTF-8");
        }

        return view;
    }

    @Override
    protected String getShareContent() {
        // Uses the same test as onCreateView, so the shared text matches what the screen shows.
        if (mCheckListItem != null && !mCheckListItem.isArtifact()) {
            return mCheckListItem.getDescription();
        } else {
            return super.getShareContent();
        }
    }

    @Override
    protected String getShareTitle() {
        if (mCheckListItem != null && !mCheckListItem.isArtifact()) {
            return mCheckListItem.getActivityName();
        } else {
            return super.getShareTitle();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.option_delete, 1, R.string.menu_delete)
                .setIcon(android.R.drawable.ic_menu_delete);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        List<CheckListItem> checkListItems = mBabyDatastore.getCheckListItems();
        // The check uses list contains, so it depends on CheckListItem equality. It is repeated
        // whenever the menu is prepared, so an item removed elsewhere loses its delete option.
        if (mCheckListItem == null || !checkListItems.contains(mCheckListItem)) {
            //We don't want to delete an artifact that isn't on the CLI.
            menu.removeItem(R.id.option_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete is wired to the dialog's negative button and cancel to its positive button. Only
        // the delete button does any work.
        if (R.id.option_delete == item.getItemId()) {
            //launch confirmation
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_delete_title)
                    .setMessage(R.string.confirm_delete_checklist_item)
                    .setNegativeButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mBabyDatastore.removeCheckListItem(mCheckListItem);
                            // Once the item is removed, going back closes this detail view, which
                            // no longer has an entry behind it.
                            getActivity().onBackPressed();
                        }
                    })
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
        // super is called for every item, including delete, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getOmniturePageName() {
        return omnitureFormat.format(new Object[]{mArtifact.monthsIn, mArtifact.getDaysIn()});
    }

    @Override
    public Hashtable<String, Object> getOmnitureParams() {
        Hashtable<String, Object> omnitureParams = new Hashtable<String, Object>();
        omnitureParams.put("artifactCategory", mArtifact.getCategory());
        omnitureParams.put("artifactTitle", mArtifact.getTitle());
        return omnitureParams;
    }

    @Override
    public Map<String, String> getFlurryParams() {
        // Anonymous HashMap subclass sized for its three entries. Each value is converted to a
        // String because the map is String-typed.
        return new HashMap<String, String>(3){{
            put("artifactId", Long.toString(mArtifact.getId()));
            put("month", Integer.toString(mArtifact.monthsIn));
            put("day", Integer.toString(mArtifact.getDaysIn()));
        }};
    }

    /**
     * Picks one of four layouts: a checklist artifact, any other artifact, a bare checklist item,
     * or nothing, in which case the checkbox area is hidden.
     */
    protected void configureCheckbox(final CenteredCheckBox checkBox, final Artifact artifact) {
        // Display checkbox for checklist items and hide it for non-checklist items.
        if (artifact != null && artifact.isChecklistArtifact()) {
            mCheckBoxContainer.setVisibility(View.VISIBLE);

            // Old listeners are cleared before rebinding, so the setChecked call in
            // configureNormalCheckBox cannot fire a stale listener and rewrite a different item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setOnClickListener(null);

            boolean inExistingTodo = false;
            List<CheckListItem> checkListItems = mBabyDatastore.getCheckListItems();
            for (CheckListItem cli : checkListItems) {
                // The null check must come first, because comparing the id with the artifact's
                // long value unboxes it.
                if (cli.getArtifactId() != null && cli.getArtifactId() == artifact.getId()) {
                    inExistingTodo = true;
                    if (mAddButton != null) {
                        mAddButton.setVisibility(View.GONE);
                    }
                    configureNormalCheckBox(checkBox, cli);
                    break;
                }
            }

            if (!inExistingTodo) {
                // The add button is inflated once and reused on later calls. It is attached to the
                // checkbox's parent, which is cast to RelativeLayout, so that parent must be a
                // RelativeLayout.
                if (mAddButton == null) {
                    mAddContainer = getLayoutInflater(null).inflate(R.layout.add_btn_with_text, (ViewGroup) checkBox.getParent(), false);
                    mAddButton = (ImageView) mAddContainer.findViewById(R.id.add_btn);
                    mAddButton.setImageResource(R.drawable.btn_add_checklist_item_sel);
                    ((TextView)mAddContainer.findViewById(R.id.add_text)).setText(mArtifact.getTitle());
                    ((RelativeLayout) checkBox.getParent()).addView(mAddContainer);
                    mCheckboxTitle.setVisibility(View.GONE); // this will be set again once the item has been added (see below)
                }
                mAddButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                mAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new entry stores the artifact's id and title. After it is saved, the
                        // add container is hidden, the title is shown again, and the checkbox is
                        // bound to the new entry.
                        final CheckListItem cli = new CheckListItem(artifact.getId(), artifact.getTitle());
                        mBabyDatastore.addCheckListItem(cli);

                        view.setVisibility(View.INVISIBLE);
                        mAddContainer.setVisibility(View.GONE);

                        mCheckboxTitle.setText(mArtifact.getTitle());
                        mCheckboxTitle.setVisibility(View.VISIBLE);

                        // Clearing the listener stops a second tap from adding a duplicate entry.
                        view.setOnClickListener(null);
                        //configure the checkbox
                        configureNormalCheckBox(checkBox, cli);
                        checkBox.setVisibility(View.VISIBLE);
                        TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Added", this);
                    }
                });
            }
        } else if (mArtifact != null) {
            // this is an article or other content detail
            if (!TextUtils.isEmpty(mArtifact.getTitle())) {
                mCategory.setText(mArtifact.getTitle());
                mCategory.setVisibility(View.VISIBLE);
            }
        } else if (mCheckListItem != null) {
            //the item is arbitrary checkbox item, treat this like a MyTodo item
            mCheckBoxContainer.setVisibility(View.VISIBLE);
            configureNormalCheckBox(checkBox, mCheckListItem);
            mCategory.setText("MY TODO");
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // this is a non-checklist item
            mCheckBoxContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The checked state is set before the listener is attached, so showing the stored state is not
     * written back to the datastore.
     */
    private void configureNormalCheckBox(final CenteredCheckBox checkBox, final CheckListItem cli) {
        checkBox.setChecked(cli.isDone());
        checkBox.setOnCheckedChangeListener(new CenteredCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CenteredCheckBox compoundButton, boolean checked) {
                cli.setDone(checked);
                // The stored entry is updated by removing it and adding it again with the new done
                // flag.
                mBabyDatastore.removeCheckListItem(cli);
                mBabyDatastore.addCheckListItem(cli);
                // "this" here is the listener object, not the fragment.
                TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Done", this);
            }
        });
    }
}
