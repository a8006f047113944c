/*
 * Supplies the milestone picker's fixed list of 13 rows. Each row's label and returned value come
 * from its position, handled in BabyPhotoMilestoneViewHolder.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.mybabytoday.R;

public class BabyPhotoMilestoneAdapter extends RecyclerView.Adapter {

    public BabyPhotoMilestoneAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.milestone_row, viewGroup, false);
        return new BabyPhotoMilestoneViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BabyPhotoMilestoneViewHolder holder = (BabyPhotoMilestoneViewHolder) viewHolder;
        // The holder turns the position into a milestone, so the order of rows is decided there.
        holder.setContent(i);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 12 map to milestones 12 down to 0, with "12+" at the top and newborn at
        // the bottom.
        return 13;
    }
}
