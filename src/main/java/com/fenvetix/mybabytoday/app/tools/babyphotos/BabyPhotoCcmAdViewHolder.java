/*
 * Holds the views of one native ad row, looked up once in the constructor from the inflated
 * layout. Each setter writes its value into one view and then makes that view visible.
 * setClickListener attaches the tap handler to the container view. generateViewHolder inflates the
 * layout and is the entry point the adapter uses to create instances.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;
import com.squareup.picasso.Picasso;

public class BabyPhotoCcmAdViewHolder extends RecyclerView.ViewHolder {
    Context context;
    View root;
    TextView category;
    TextView title;
    TextView sponsorText;
    ImageView sponsorImage;

    public BabyPhotoCcmAdViewHolder(View itemView) {
        super(itemView);
        // The item view's context is kept for the Picasso loads in setSponsorImage.
        context = itemView.getContext();
        root = itemView.findViewById(R.id.memory_ccm_container);
        category = (TextView) itemView.findViewById(R.id.memory_ccm_category_label);
        title = (TextView) itemView.findViewById(R.id.memory_ccm_title_label);
        sponsorText = (TextView) itemView.findViewById(R.id.memory_ccm_sponsored_by_text);
        sponsorImage = (ImageView) itemView.findViewById(R.id.memory_ccm_sponsor_image);
    }

    public void setCategory(String category) {
        this.category.setText(category);
        this.category.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    public void setSponsorText(String sponsorText) {
        this.sponsorText.setText(sponsorText);
        this.sponsorText.setVisibility(View.VISIBLE);
    }

    public void setSponsorImage(String sponsorImage) {
        // An ad without a sponsor image gives "", which Picasso refuses: the image stays hidden.
        if (TextUtils.isEmpty(sponsorImage)) {
            return;
        }
        // fit waits until the ImageView is measured and resizes the image to its bounds;
        // centerCrop then fills those bounds, cropping the overflow.
        Picasso.with(context).load(sponsorImage).fit().centerCrop().into(this.sponsorImage);
        this.sponsorImage.setVisibility(View.VISIBLE);
    }

    public void setClickListener(View.OnClickListener click) {
        root.setOnClickListener(click);
    }

    public static RecyclerView.ViewHolder generateViewHolder(ViewGroup viewGroup) {
        // Inflating against the parent with attachToRoot false gives correct layout params while
        // leaving attachment to RecyclerView.
        return new BabyPhotoCcmAdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.memory_ccm_native_ad, viewGroup, false));
    }
}
