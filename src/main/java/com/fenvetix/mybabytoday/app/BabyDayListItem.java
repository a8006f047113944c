/*
 * Renders one day row of the baby calendar on top of the shared day list item. Each day shows at
 * most three artifacts. The row highlights the current day or the current container. Each
 * artifact's checkbox becomes an add-to-checklist button: a tap animates into the Checklist tab of
 * the hosting BabyMainTabActivity, stores a CheckListItem in BabyDatastore and hides the button.
 * Rows whose artifact is already on the checklist hide the button when they are built. Tapping an
 * artifact opens its detail fragment in a new activity.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.DayListItem;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.calendarapp.app.widget.CenteredCheckBox;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;

import java.util.List;
import java.util.Locale;

/**
 * @see DayListItem
 */
public class BabyDayListItem extends DayListItem {

    /**
     * Returned by getMaxArtifacts, so a day row shows at most three artifacts.
     */
    private final int MAX_ARTIFACTS_PER_DAY = 3;

    public BabyDayListItem(Day day, Locale locale, int viewType) {
        super(day, locale, viewType);
    }

    @Override
    public int getMaxArtifacts() {
        return MAX_ARTIFACTS_PER_DAY;
    }

    @Override
    public View getView(Activity activity, View convertView, ViewGroup parent, Object sectionIndexer) {

        View dayContainer = super.getView(activity, convertView, parent, sectionIndexer);

        TextView daysToGoLabel = (TextView)dayContainer.findViewById(R.id.days_togo_label);

        daysToGoLabel.setTypeface(null, Typeface.BOLD);
        // Padding values are in pixels: 8 px above the label and none on the other sides.
        daysToGoLabel.setPadding(0, 8, 0, 0);

        // The base view may be a recycled convertView, so the background is reset to transparent
        // before any highlight is applied; without this a reused row could keep the colour of the
        // day it showed before.
        dayContainer.setBackgroundColor(Color.TRANSPARENT);

        //set background color if it's current day
        if (isCurrentDay()) {
            // Because of the else-if order, the current-day drawable takes precedence over the
            // current-container tint.
            dayContainer.setBackgroundResource(R.drawable.shape_bg_current_day);
        } else if(isInCurrentContainer()) {
            dayContainer.setBackgroundResource(R.color.background_blue);
        }

        applyShadows(dayContainer);
        return dayContainer;
    }

    @Override
    protected void configureCheckBox(CenteredCheckBox activityCheckbox,
            final Activity activity, final Artifact artifact, Object sectionIndexer) {
        // Assume it is not checked.
        activityCheckbox.setButtonDrawable(R.drawable.btn_add_checklist_item_sel);
        // The click handler casts the activity's parent to BabyMainTabActivity, so these rows must
        // be shown inside that tab host.
        activityCheckbox.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v)  {
                // Add an animation from the checkbox to Checklist tab.
                ((BabyMainTabActivity)activity.getParent()).runAddChecklistAnimation(v);

                // Add artifact to checklist.
                CheckListItem cli = new CheckListItem(Long.valueOf(artifact.getId()), artifact.getTitle());
                // The artifact id is boxed into a Long for the checklist item; configureCheckBox
                // later compares this same id to find artifacts that are already on the list.
                BabyDatastore.getInstance(activity).addCheckListItem(cli);

                // Make button invisible.
                v.setVisibility(View.INVISIBLE);
                // Hiding and disabling the button right after the add keeps a second tap from
                // storing a duplicate checklist item.
                v.setClickable(false);
                TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Added", activity);
            }
        });

        // Check whether artifact is already on Checklist.
        List<CheckListItem> checkListItems = BabyDatastore.getInstance(activity)
                .getCheckListItems();
        // Every checklist item is scanned, and any artifact item with this artifact's id hides the
        // button, so an artifact already added cannot be offered again.
        for (CheckListItem cli : checkListItems) {
            // Disable button if artifact already on Checklist.
            if (cli.isArtifact() && cli.getArtifactId() == artifact.getId()) {
                activityCheckbox.setVisibility(View.INVISIBLE);
                activityCheckbox.setClickable(false);
            }
        }
    }

    @Override
    protected void showArtifactId(Activity activity, long artifactId) {
        Bundle args = BabyArtifactDetailFragment.getArgs(artifactId, null);
        // The detail fragment is hosted by EasyFragmentActivity, which is launched with the
        // fragment's class name and the arguments built above.
        Intent intent = EasyFragmentActivity.getLaunchIntent(activity, BabyArtifactDetailFragment.class.getName(), 0, args);
        activity.startActivity(intent);
    }

}
