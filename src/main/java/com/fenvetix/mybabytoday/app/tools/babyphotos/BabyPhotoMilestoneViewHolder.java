/*
 * Shows one milestone choice in the picker and returns it as the activity result when tapped. The
 * value is 12 minus the row position, and the label is picked the same way as in
 * BabyPhotoDetailFragment.setMilestoneText.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;

public class BabyPhotoMilestoneViewHolder extends RecyclerView.ViewHolder{

    TextView mText;
    /**
     * Reset on every bind, and read by the click listener at click time, so a recycled holder
     * reports the row it currently shows.
     */
    int mMilestone;

    public BabyPhotoMilestoneViewHolder(View itemView) {
        super(itemView);
        mText = (TextView) itemView.findViewById(R.id.milestone_text);
    }

    public void setContent(int position) {
        // For example, position 0 gives 12, shown with the plus text; position 3 gives 9 months;
        // position 11 gives 1, shown in the singular; position 12 gives 0, newborn.
        mMilestone = 12 - position;
        if (position == 12) {
            mText.setText(R.string.milestone_newborn);
        } else if (position == 11) {
            mText.setText(String.format(mText.getContext().getString(R.string.month_milestone), 1));
        } else if (position == 0) {
            mText.setText(String.format(mText.getContext().getString(R.string.months_milestone_plus), 12 - position));
        } else {
            mText.setText(String.format(mText.getContext().getString(R.string.months_milestone), 12 - position));
        }
        mText.setClickable(true);

        // A new listener replaces the old one on each bind.
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set only when the row sits inside BabyPhotoMilestoneActivity. In
                // any other context a tap does nothing.
                if (v.getContext() instanceof BabyPhotoMilestoneActivity) {
                    Intent intent = new Intent();
                    // BabyPhotoDetailFragment.onActivityResult reads this key and accepts any
                    // value from 0 to 12.
                    intent.putExtra(BabyPhotoDetailFragment.PHOTO_MILESTONE_EXTRA, mMilestone);
                    ((BabyPhotoMilestoneActivity)v.getContext()).setResult(Activity.RESULT_OK, intent);
                    ((BabyPhotoMilestoneActivity)v.getContext()).finish();
                }
            }
        });
    }
}
