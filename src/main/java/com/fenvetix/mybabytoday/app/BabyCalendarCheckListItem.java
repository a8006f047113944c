/*
 * Renders one calendar list row for a checklist artifact. Tapping the title opens the artifact's
 * detail screen, and tapping the add icon saves a new to-do entry to BabyDatastore. Row views are
 * reused through a ViewHolder stored as the view's tag. Because of that reuse, the title, both
 * listeners and the add icon's visibility are all reset on every bind from the current artifact
 * and the datastore's checklist.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.BaseListItem;
import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.activity.EasyFragmentActivity;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.model.CheckListItem;

import java.util.List;

public class BabyCalendarCheckListItem extends BaseListItem {

    public final static String LOGTAG = BabyCalendarCheckListItem.class.getName();
    protected final ThemeConfig mThemeconfig = ThemeConfig.getInstance();
    private Artifact mArtifact;
    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    private class ViewHolder {
        TextView text;
        ImageView addIcon;
    }

    /**
     * Supplied by the caller and returned from getViewType, so the list only reuses this row with
     * rows of the same type.
     */
    private int mViewType;

    public BabyCalendarCheckListItem(Artifact artifact, int viewType) {
        mArtifact = artifact;
        mViewType = viewType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.baby_calendar_checklist_item;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public View getView(final Activity activity, View convertView, ViewGroup parent, Object page) {
        ViewHolder viewHolder;
        View view;

        if (convertView == null) { // First time the view is created
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(getLayoutId(), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.cal_cli_text);
            viewHolder.addIcon = (ImageView) view.findViewById(R.id.cal_cli_add_btn);
            view.setTag(viewHolder);
        } else { // reuse a view that scrolled off screen
            // A reused view is expected to come from this same layout and to already carry a
            // ViewHolder tag.
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        applyShadows(view);

        viewHolder.text.setText(mArtifact.getTitle());
        // Listeners are set on every bind, because a reused row may have belonged to a different
        // artifact.
        viewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArtifactId(activity, mArtifact.getId());
            }
        });

        viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //on click, turn the add button to invisible and add to the BabyDatastore
                final CheckListItem cli = new CheckListItem(mArtifact.getId(), mArtifact.getTitle());
                BabyDatastore.getInstance(activity).addCheckListItem(cli);
                // The icon is hidden and disabled right away. The next bind reaches the same state
                // through the datastore lookup below.
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
                TrackingHelper.getInstance().trackOmnitureEvent("Checklist Item Added From Button", activity);
            }
        });

        //check to see if this artifact is already in the todo area, if it is setting add button to invisible
        List<CheckListItem> checkListItems = BabyDatastore.getInstance(activity).getCheckListItems();

        boolean found = false;
        for (CheckListItem cli : checkListItems) {
            // Only artifact-backed entries are matched, by comparing artifact ids.
            if (cli.isArtifact() && cli.getArtifactId() == mArtifact.getId()) {
                found = true;
                break;
            }
        }
        // Both branches set visibility and clickability explicitly, because a reused row may still
        // be hidden from a previous artifact.
        if (found) {
            viewHolder.addIcon.setVisibility(View.INVISIBLE);
            viewHolder.addIcon.setClickable(false);
        } else {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setClickable(true);
        }

        return view;
    }

    @Override
    protected boolean showUpperShadow() {
        return true;
    }

    @Override
    protected boolean showLowerShadow() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returning false lets the calendar fragment hand out this row's view type, so the row can be
     * reused.
     */
    @Override
    public boolean blockViewRecycling() {
        return false;
    }

    void showArtifactId(Activity activity, long artifactId) {
        // Passing no checklist item opens a plain artifact view, where the detail fragment removes
        // its delete option.
        Bundle args = BabyArtifactDetailFragment.getArgs(artifactId, null);
        Intent i = EasyFragmentActivity.getLaunchIntent(
                activity,
                BabyArtifactDetailFragment.class.getName(),
                0,
                args
        );
        activity.startActivity(i);
    }

}
