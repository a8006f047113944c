/*
 * Turns a list of photo records into a RecyclerView list of milestone headers, photos and at most
 * one native ad. setPhotos and updateAdData each store their input and rebuild two parallel
 * structures: mItems holds the objects, and mTypes maps each position to its view type. The view
 * is then notified. onCreateViewHolder picks a holder by type, and onBindViewHolder reads both
 * structures at the same position to fill it. Nothing is built until setPhotos has been given a
 * non-null list.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.app.ads.NativeAdBroker;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;

import java.util.ArrayList;
import java.util.List;

public class BabyPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_AD = 2;

    // Holds PhotoTable, BabyHeader and BabyPhotoAd items shown in the Recycler view
    private ArrayList<Object> mItems = new ArrayList<Object>();
    /**
     * Maps position to view type; a position with no entry reads as 0, which is TYPE_PHOTO.
     */
    private SparseIntArray mTypes = new SparseIntArray();
    /**
     * The list last given to setPhotos, kept so the items can be rebuilt when new ad data arrives.
     */
    private List<PhotoTable> mOriginals;
    private final Context mContext;
    /**
     * Current ad content; while null, no ad slot is built.
     */
    private NativeAdBroker.NativeAdData adData;

    public BabyPhotoAdapter(Context context) {
        mContext = context;
    }

    public void setPhotos(List<PhotoTable> photos) {
        mOriginals = photos;
        updateListItems();
    }

    public void updateAdData(NativeAdBroker.NativeAdData adData) {
        this.adData = adData;
        updateListItems();
    }

    private void updateListItems() {
        // Until a photo list has been set, a call from updateAdData does nothing, so the ad waits
        // for setPhotos.
        if (mOriginals != null) {
            ArrayList<Object> list = new ArrayList<>(mOriginals.size() + 1);
            SparseIntArray types = new SparseIntArray(mOriginals.size() + 1);
            int columnCount = mContext.getResources().getInteger(R.integer.baby_photo_colums);
            // Starting at -1 makes the first photo open a header unless its milestone is -1.
            int lastMilestone = -1;
            // rowCount counts grid rows, with a header and the photo row it opens counted as one;
            // photosInRow counts photos in the current row.
            int rowCount = 0, photosInRow = 0;
            boolean adAdded = false;
            boolean readyForAd = false;
            for (int i = 0; i < mOriginals.size(); i++) {
                PhotoTable photo = mOriginals.get(i);
                // With columnCount 3 and one milestone, photo 10 opens row 4 and sets readyForAd;
                // before photo 13 photosInRow is 3, so the ad lands after the twelfth photo. A
                // milestone change once readyForAd is set also places the ad, ahead of the new
                // header.
                if(readyForAd && !adAdded && adData != null) {
                    if((rowCount == 4 && photosInRow == columnCount)
                            || lastMilestone != photo.getMilestone()) { // Last row is overall filled or next milestone will start
                        list.add(new BabyPhotoAd());
                        types.put(list.size() - 1, TYPE_AD);
                        adAdded = true;
                        readyForAd = false;
                    }
                }
                if(lastMilestone != photo.getMilestone()) {
                    photosInRow = 0;
                    list.add(new BabyHeader(photo.getMilestone()));
                    types.put(list.size() - 1, TYPE_HEADER);
                    rowCount++;
                    lastMilestone = photo.getMilestone();
                }
                list.add(photo);
                types.put(list.size() - 1, TYPE_PHOTO);
                photosInRow++;
                // The photo just added overflowed the row, so it starts a new row as its first
                // photo.
                if(photosInRow > columnCount) {
                    rowCount++;
                    photosInRow = 1;
                }
                if(rowCount == 4 && !adAdded) {
                    readyForAd = true;
                }
            }
            // If the loop placed no ad, it goes at the end; an empty photo list with ad data
            // yields a list holding only the ad.
            if(!adAdded && adData != null) {
                list.add(new BabyPhotoAd());
                types.put(list.size() - 1, TYPE_AD);
            }
            // Both structures are replaced together before notifying, so type and item lookups
            // refer to the same rebuilt list.
            mTypes = types;
            mItems = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType){
            case TYPE_HEADER:{
                holder = BabyPhotoHeaderViewHolder.generateViewHolder(viewGroup);
                break;
            }
            case TYPE_AD:{
                holder = BabyPhotoCcmAdViewHolder.generateViewHolder(viewGroup);
                break;
            }
            case TYPE_PHOTO:
            default:{
                holder = BabyPhotoViewHolder.generateViewHolder(viewGroup);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (mTypes.get(position)){
            case TYPE_HEADER:{
                BabyPhotoHeaderViewHolder babyPhotoHeaderViewHolder = (BabyPhotoHeaderViewHolder)viewHolder;
                BabyHeader header = (BabyHeader)mItems.get(position);
                babyPhotoHeaderViewHolder.setText(header.getString(mContext.getResources()));
                break;
            }
            case TYPE_AD:{
                BabyPhotoCcmAdViewHolder babyPhotoCcmAdViewHolder = (BabyPhotoCcmAdViewHolder)viewHolder;
                if(adData != null) {
                    babyPhotoCcmAdViewHolder.setCategory(adData.get("ad_category"));
                    babyPhotoCcmAdViewHolder.setTitle(adData.get("ad_title"));
                    babyPhotoCcmAdViewHolder.setSponsorImage(adData.get("ad_sponsor_image_url"));
                    babyPhotoCcmAdViewHolder.setClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The URL is read from the adapter's adData when tapped, not when
                            // bound.
                            String dest = adData.get("ad_detail_dfp_url");
                            Intent base = new Intent(android.content.Intent.ACTION_VIEW);
                            base.setData(Uri.parse(dest));
                            mContext.startActivity(base);
                        }
                    });
                }
                break;
            }
            case TYPE_PHOTO:
            default:{
                BabyPhotoViewHolder babyViewHolder = (BabyPhotoViewHolder)viewHolder;
                PhotoTable photo = (PhotoTable)mItems.get(position);
                babyViewHolder.setContent(mContext, photo.getThumbFilePath(), photo.getPhotoId());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mTypes.get(position);
    }

    private class BabyPhotoAd {
        public String getString() {
            return "This is an advertisement";
        }
    }
    private class BabyHeader{
        private int mMilestone;

        public BabyHeader(int milestone){
            mMilestone = milestone;
        }

        public String getString(Resources resources){

            // Values above 12 are clamped and stored back, so 15 shows the twelve-plus text; 0
            // gives newborn, 1 the one-month string, and any other value the month string with its
            // number.
            mMilestone = mMilestone > 12 ? 12 : mMilestone ;

            if(mMilestone == 0){
                return resources.getString(R.string.milestone_newborn);
            }else if(mMilestone == 1){
                return resources.getString(R.string.milestone_one_month, mMilestone);
            }else if(mMilestone == 12){
                return resources.getString(R.string.months_milestone_plus, mMilestone);
            }else {
                return resources.getString(R.string.milestone_month, mMilestone);
            }
        }
    }
}
