package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;

/**
 * Full-width month header above the photos of one milestone.
 */
public class BabyPhotoHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView mText;

    public BabyPhotoHeaderViewHolder(View itemView) {
        super(itemView);
        mText = (TextView) itemView.findViewById(R.id.header_text);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public static RecyclerView.ViewHolder generateViewHolder(ViewGroup viewGroup) {
        return new BabyPhotoHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_photo_header, viewGroup, false));
    }
}
