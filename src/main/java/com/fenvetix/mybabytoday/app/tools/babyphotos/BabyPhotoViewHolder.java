/*
 * Holds one square cell of the baby photo grid. The constructor sizes the cell to the screen width
 * divided by the column count. setContent loads the photo file through Picasso, cropped to that
 * square, and makes a tap open the detail screen for the photo's primary key.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.app.widget.SquareImageView;
import com.fenvetix.mybabytoday.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BabyPhotoViewHolder extends RecyclerView.ViewHolder {

    SquareImageView mImage;
    View mView;
    private final int mMinWidth;

    public BabyPhotoViewHolder(View itemView) {
        super(itemView);
        mImage = (SquareImageView) itemView;
        // For example, 1080 pixels across 3 columns gives 360; integer division drops any
        // remainder.
        mMinWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels
                / itemView.getContext().getResources().getInteger(R.integer.baby_photo_colums);
        mImage.setMinimumWidth(mMinWidth);
        mImage.setMinimumHeight(mMinWidth);
        mView = itemView;
    }

    public void setContent(final Context context, String filePath, final int primaryKey) {
        Picasso.with(context)
                .load(new File(filePath))
                .tag(mImage)
                .centerCrop()
                .resize(mMinWidth, mMinWidth)
                .into(mImage);
        // The listener is replaced on every bind, so a recycled cell opens the photo bound most
        // recently.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyPhotoDetailActivity.launchBabyPhotoDetailActivity(context, primaryKey);
            }
        });

    }

    public static BabyPhotoViewHolder generateViewHolder(ViewGroup viewGroup) {
        return new BabyPhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_photo_image, viewGroup, false));
    }
}
