/*
 * Hosts BabyPhotoListFragment and feeds it the photo list. Each onResume runs an asynchronous
 * DBFlow select of every PhotoTable row ordered by milestone and passes the result to the
 * fragment's updateAdapter. While the activity is resumed, a receiver for the photo-added
 * broadcast runs the same query again. The receiver is registered in onResume and unregistered in
 * onPause, so the calls always come in pairs.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

@TrackPageView("My Baby Today | Memories Gallery")
public class BabyPhotoListActivity extends BaseActivity {

    /**
     * Either created in onCreate or found in the fragment manager after recreation. The query
     * callback uses it, so it must be set before onResume.
     */
    private BabyPhotoListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        if (getActionBar() != null) {
            getActionBar().setTitle(getString(R.string.baby_photos_action_bar_title));
        }

        // After recreation the fragment manager has brought the list fragment back.
        if (savedInstanceState != null) {
            fragment = (BabyPhotoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        // The fragment is added only on first creation, because after recreation the restored
        // fragment is already in the container.
        fragment = (BabyPhotoListFragment) Fragment.instantiate(this, BabyPhotoListFragment.class.getName());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requeried on every resume, so changes made in the create or detail screens
        // show up on return.
        selectAllPhotos();
        // Registered only while resumed, to match the unregisterReceiver call in onPause.
        registerReceiver(receiver, new IntentFilter("com.fenvetix.calendarapp.app.EXTRA_BABY_PHOTO_ADDED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void selectAllPhotos() {
        TransactionManager.getInstance().addTransaction(new SelectListTransaction<PhotoTable>(
                new Select().all().from(PhotoTable.class).where().orderBy(false, "milestone"),
                new TransactionListener<List<PhotoTable>>() {
                    @Override
                    public void onResultReceived(List<PhotoTable> result) {
                        // updateAdapter changes the fragment's views, so it relies on the
                        // fragment's view having been created before the result arrives.
                        fragment.updateAdapter(result);
                    }

                    @Override
                    public boolean onReady(BaseTransaction<List<PhotoTable>> transaction) {
                        // Returning true from onReady lets the transaction proceed; hasResult
                        // returning true delivers even an empty list so the empty view is shown.
                        return true;
                    }

                    @Override
                    public boolean hasResult(BaseTransaction<List<PhotoTable>> transaction, List<PhotoTable> result) {
                        return true;
                    }
                }));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits broadcasts to this action. The check is a second guard
            // before requerying.
            if(intent.getAction().equals("com.fenvetix.calendarapp.app.EXTRA_BABY_PHOTO_ADDED")){
                selectAllPhotos();
            }
        }
    };
}
