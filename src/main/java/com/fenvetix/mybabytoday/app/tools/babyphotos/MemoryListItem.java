/*
 * Calendar list row that invites the user to add a photo. Tapping the row opens a dialog offering
 * camera or library. The choice starts BabyPhotoCreateActivity with a flag telling whether the
 * camera was picked. The item reports itself disabled, and taps are handled by the row's own click
 * listener.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.calendarapp.app.CalendarListItem;
import com.fenvetix.mybabytoday.R;

public class MemoryListItem implements CalendarListItem{

    private int mViewType;

    public MemoryListItem(int viewType) {
        mViewType = viewType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.memory_calendar_list_item;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public View getView(Activity activity, View v, ViewGroup parent, Object page) {

        // A recycled view is returned as it is; it kept the click listener it was given when
        // inflated.
        if (v != null) {
            return (ViewGroup)v;
        } else {
            ViewGroup vg = (ViewGroup) activity.getLayoutInflater().inflate(getLayoutId(), parent, false);
            vg.setClickable(true);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoDialog(v.getContext());
                }
            });
            return vg;
        }
    }

    public void showPhotoDialog(final Context context) {
        String[] options;
        // The camera option is offered only when the device reports a camera feature.
        final boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasCamera) {
            options = new String[]{context.getResources().getString(R.string.add_photo_from_camera), context.getResources().getString(R.string.add_photo_from_library)};
        } else {
            options = new String[]{context.getResources().getString(R.string.add_photo_from_library)};
        }

        // Without a camera, the only option is the library at index 0, so the flag passed for it
        // is false.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.add_photo))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With a camera, the first option is the camera
                        context.startActivity(BabyPhotoCreateActivity.getLaunchIntent(context, hasCamera && id == 0));
                    }
                }).show();
    }

    @Override
    public boolean blockViewRecycling() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // The row counts as disabled; taps still reach the click listener set on the inflated view
        // in getView.
        return false;
    }
}
