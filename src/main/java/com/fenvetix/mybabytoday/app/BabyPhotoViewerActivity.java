/*
 * Shows all stored photos in a full-screen pager, in the reverse of BabyPhoto's natural order,
 * with a label naming the current photo's milestone. mSortedPhotos is the shared list that every
 * action indexes by the pager's current item, so it must stay in step with the adapter. Delete,
 * share and reorganize act on the current photo. Delete and reorganize write to the datastore,
 * then reload and resort the list, rebuild the adapter, restore a position and refresh the label.
 * Opening with a photo extra starts the pager at that photo.
 */
package com.fenvetix.mybabytoday.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.ShareHelper;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.widget.SwankyGallery;

import java.util.Collections;
import java.util.List;

public class BabyPhotoViewerActivity extends AbstractBabyActivity {

    public static final String EXTRA_BABY_PHOTO = "extra_baby_photo";
	private SwankyGallery mSwankyGallery;
    private BabyDatastore mDatastore;
    /**
     * Reloaded from the datastore by updateBabyPhotos. Its indices match pager pages only while
     * the adapter built from this same list is set.
     */
    private List<BabyPhoto> mSortedPhotos;
    private TextView mMilestone;

    private ShareHelper mShareHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layoutStub = getLayoutInflater().inflate(R.layout.baby_photo_viewer, null);
        setContentView(layoutStub);

        mMilestone = ((TextView)findViewById(R.id.photo_viewer_milestone));
        mSwankyGallery = (SwankyGallery)layoutStub.findViewById(R.id.photoGalleryFull);
        mDatastore = BabyDatastore.getInstance(this);

        // Must run before the listener and adapter below, because both read mSortedPhotos.
        updateBabyPhotos();

        mSwankyGallery.setOnPageChangedListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int pos) {
                Integer milestoneId = mSortedPhotos.get(pos).getMilestoneId();
                // Milestone IDs index the app's array of milestone titles.
                mMilestone.setText(getBabyApp().getMileStones()[milestoneId]);
            }
        });

        mSwankyGallery.setAdapter(new SwankyGallery.SwankyAdapter(this, mSortedPhotos));

        BabyPhoto bpExtra = (BabyPhoto)getIntent().getSerializableExtra(EXTRA_BABY_PHOTO);
        if (bpExtra != null) {
            // indexOf matches through BabyPhoto's equals. If the photo is not found, the pager
            // stays where it is.
            int index = mSortedPhotos.indexOf(bpExtra);
            if (index > -1) mSwankyGallery.setCurrentItem(index, false);
        }
        
        populateDisplay();
    }

    private void updateBabyPhotos() {
        mSortedPhotos = mDatastore.getBabyPhotos();
        Collections.sort(mSortedPhotos);
        Collections.reverse(mSortedPhotos);
    }

    private void populateDisplay() {
        // Sets the label for the current item directly, so it is correct after opening and after
        // each adapter swap.
        mMilestone.setText(getBabyApp().getMileStones()[mSortedPhotos.get(mSwankyGallery.getCurrentItem()).getMilestoneId()]);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item;

		item = menu.add(0, R.id.option_delete, 1, R.string.menu_delete);
        item.setIcon(R.drawable.icn_delete);

		item = menu.add(0, R.id.option_share, 1, R.string.menu_share);
		item.setIcon(R.drawable.icn_share);

        item = menu.add(0, R.id.option_reorganize, 1, R.string.menu_reorganize);
        item.setIcon(R.drawable.icn_reorganize);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

		switch(item.getItemId()) {
            case R.id.option_delete:
                doDelete();
                break;
            case R.id.option_share:
                doShare();
                break;
            case R.id.option_reorganize:
                doReorganize();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Removes the current photo, then either reloads the remaining photos or closes the screen
     * when none are left.
     */
    public void doDelete() {
        int currentIndex = mSwankyGallery.getCurrentItem();
        BabyPhoto bp = mSortedPhotos.get(currentIndex);
        mDatastore.deleteBabyPhoto(bp);

        // Used only for its size; updateBabyPhotos reads the datastore again.
        List<BabyPhoto> babyPhotos = mDatastore.getBabyPhotos();

        if (babyPhotos.size() > 0) {
            updateBabyPhotos();
            mSwankyGallery.setAdapter(new SwankyGallery.SwankyAdapter(this, mSortedPhotos));

            // Move the current index if it's about to fall off the end
            if (currentIndex > babyPhotos.size() - 1) --currentIndex;

            // For example, with 3 photos and the last one (index 2) deleted, 2 > 1, so the pager
            // shows index 1. Otherwise the same index now shows the photo that followed the
            // deleted one.
            mSwankyGallery.setCurrentItem(currentIndex, false);

            populateDisplay();
        } else {
            finish();
        }
    }

    public void doShare() {
        // Created on the first share and reused after that.
        if (mShareHelper == null) mShareHelper = new ShareHelper(mDatastore, this);

        mShareHelper.shareImage(mSortedPhotos.get(mSwankyGallery.getCurrentItem()).getUri());
    }

    public void doReorganize() {
        // The dialog items are the milestone titles, so the clicked position i becomes the
        // milestone ID, matching how IDs index getMileStones elsewhere.
        new AlertDialog.Builder(this)
            .setItems(getBabyApp().getMileStones(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // get the current baby photo index
                    int currentIndex = mSwankyGallery.getCurrentItem();
                    // get the baby photo that maps to the current index
                    BabyPhoto bp = mSortedPhotos.get(currentIndex);
                    // set its milestone ID to the user selection
                    bp.setMilestoneId(i);
                    // get all of the baby photos
                    List<BabyPhoto> babyPhotos = mDatastore.getBabyPhotos();
                    // remove the one we care about
                    babyPhotos.remove(bp);
                    // add it to the end of the list
                    babyPhotos.add(bp);
                    // save the list and reload
                    mDatastore.persistBabyPhotos(babyPhotos);
                    // re-index
                    updateBabyPhotos();
                    // update the view to reflect changes
                    mSwankyGallery.setAdapter(new SwankyGallery.SwankyAdapter(BabyPhotoViewerActivity.this, mSortedPhotos));
                    // The reorganized photo is looked up again because the reload and resort can
                    // move it to a different index.
                    mSwankyGallery.setCurrentItem(mSortedPhotos.indexOf(bp), false);
                    populateDisplay();
                }
            }).setTitle("Choose Milestone")
            .setCancelable(true)
            .create().show();
    }
}
