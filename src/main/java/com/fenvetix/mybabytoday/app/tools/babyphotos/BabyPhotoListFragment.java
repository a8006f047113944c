/*
 * Shows the stored photos in a grid and switches between a progress spinner, an empty state with
 * an add hint, and the list. The hosting activity pushes query results in through updateAdapter,
 * which also starts a native ad request whose data goes to the adapter. At most one ad request is
 * tracked at a time: it is cancelled before a new one starts and whenever the fragment pauses. The
 * add button opens a dialog that launches BabyPhotoCreateActivity in camera or library mode.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.app.ads.NativeAd;
import com.fenvetix.app.ads.NativeAdBroker;
import com.fenvetix.app.ads.NativeAdBrokerListener;
import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.ads.NativeAdCall;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.app.BaseNativeAdFragment;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;

import java.util.List;

public class BabyPhotoListFragment extends BaseNativeAdFragment {

    private BabyPhotoAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private View mAddPhotoHint;
    private View mProgress;
    /**
     * The ad request currently in flight, or null when none is being listened to.
     */
    private NativeAdCall mNativeAdCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.baby_photo_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mAddPhotoHint = view.findViewById(R.id.baby_photo_add_hint);
        mProgress = view.findViewById(R.id.progress);
        mEmptyView = view.findViewById(R.id.empty_view);

        view.findViewById(R.id.add_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        mAdapter = new BabyPhotoAdapter(getActivity());
        mRecyclerView.setHasFixedSize(true);
        // The column count comes from a resource integer. The span lookup below reads the same
        // value so that full-width rows match it.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), getResources().getInteger(R.integer.baby_photo_colums));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Header and ad rows take every column; all other types take one cell.
                switch (mAdapter.getItemViewType(i)) {
                    case BabyPhotoAdapter.TYPE_HEADER:
                    case BabyPhotoAdapter.TYPE_AD:
                        return getResources().getInteger(R.integer.baby_photo_colums);
                    default:
                        return 1;
                }
            }


        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to the loading state until the activity's query result reaches
        // updateAdapter.
        mProgress.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mAddPhotoHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelCcmAd();
    }

    public void updateAdapter(List<PhotoTable> photos) {
        mProgress.setVisibility(View.INVISIBLE);

        // Null and empty lists both show the empty state. The adapter is not given the empty list,
        // so it keeps its earlier rows, but they are hidden.
        if (photos == null || photos.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mAddPhotoHint.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mAdapter.setPhotos(photos);
            mEmptyView.setVisibility(View.INVISIBLE);
            mAddPhotoHint.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // An ad is requested after every update, including when there are no photos.
        showCcmAd();
    }

    public void showPhotoDialog() {

        // Without a camera feature, the dialog offers only the library option.
        final boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        String[] options;
        if (hasCamera) {
            options = new String[] {
                    getResources().getString(R.string.add_photo_from_camera),
                    getResources().getString(R.string.add_photo_from_library)
            };
        } else {
            options = new String[] {
                    getResources().getString(R.string.add_photo_from_library)
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.add_photo))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //if they don't have a camera you can only be in this dialog by selecting from library
                        boolean fromCamera = hasCamera ? (which == 0): false;

                        startActivity(BabyPhotoCreateActivity.getLaunchIntent(getActivity(), fromCamera));
                    }
                });
        builder.show();
    }

    @Override
    public int[] getAdRootViewIds() {
        // The layout containers that BaseNativeAdFragment fills with ads built by
        // getBuilderForViewId.
        return new int[]{R.id.header_ad_container};
    }

    @Override
    public NativeAdBuilder getBuilderForViewId(int resID) {
        return NativeAdFactory.newMemoryHeaderNativeAdBuilder(getActivity());
    }

    private void showCcmAd() {
        // Drops any earlier request first, so only the newest listener can update the adapter.
        if (mNativeAdCall != null) cancelCcmAd();

        // This ensures that the call is not made in the activity context and
        // thus won't leak the activity if the call is in flight
        Context appCtxt = getActivity().getApplication().getApplicationContext();
        mNativeAdCall = NativeAdFactory.newMemoryAd(appCtxt, new NativeAdBrokerListener() {
            @Override
            public void adFailed(NativeAd ccmNativeAd, NativeAdBroker.Error error) {
                Log.e(BabyPhotoListFragment.class.getName(), "Ccm Ad Failed to load: " + error.toString());
            }

            @Override
            public void adSucceededWithData(NativeAd ccmNativeAd, NativeAdBroker.NativeAdData data) {
                // The ad data is handed to the adapter to render.
                mAdapter.updateAdData(data);
            }
        }).call();
    }

    private void cancelCcmAd() {
        if (mNativeAdCall != null) {
            // Stops callbacks and clears the reference, so the next showCcmAd starts from scratch.
            mNativeAdCall.stopListening();
            mNativeAdCall = null;
        }
    }
}
