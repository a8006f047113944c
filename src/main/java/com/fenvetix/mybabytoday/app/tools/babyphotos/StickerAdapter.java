/*
 * Supplies the sticker grid. The constructor reads a list of Sticker from a JSON asset, and each
 * bind hands a sticker's label and url to a StickerViewHolder. The activity is held weakly. If it
 * is already gone at construction, nothing loads and the item count is 0.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenvetix.calendarapp.app.widget.Sticker;
import com.fenvetix.mybabytoday.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {

    private List<Sticker> stickerData;
    private WeakReference<BabyPhotoCreateActivity> activityWeakReference;

    public StickerAdapter(BabyPhotoCreateActivity bpca) {
        super();
        activityWeakReference = new WeakReference<>(bpca);
        fetchStickerDataFromJSON();
    }

    private void fetchStickerDataFromJSON() {
        BabyPhotoCreateActivity activity = activityWeakReference.get();
        try {
            if (activity != null) {
                Type type = new TypeToken<List<Sticker>>() {
                }.getType();
                // The asset name is sticker_file_name formatted with the suffix string.
                final String filename = activity.getString(R.string.sticker_file_name,
                        activity.getString(R.string.sticker_file_name_suffix));
                InputStreamReader isr = new InputStreamReader(activity.getAssets().open(filename));
                Gson gson = new Gson();
                stickerData = gson.fromJson(isr, type);
                notifyDataSetChanged();
            }
        } catch (IOException e) {
            // On a read failure the error is printed and stickerData stays null, so the grid shows
            // no items.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity passed here also becomes the static reference that every
        // StickerViewHolder's listeners use.
        return StickerViewHolder.generateViewHolder(activityWeakReference.get(), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        stickerHolder.setLabel(stickerData.get(position).label);
        stickerHolder.setSticker(stickerData.get(position).url);
    }

    @Override
    public int getItemCount() {
        // The null check covers both a failed load and one skipped because the activity was gone.
        return stickerData != null ? stickerData.size() : 0;
    }

}
