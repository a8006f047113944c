/*
 * Shows every stored baby photo grouped by milestone in a list whose header stays pinned at the
 * top while scrolling. On each resume, populateDisplay reloads the photos from the datastore and
 * hands them to the inner adapter. The adapter groups them into one list row per milestone ID, in
 * ascending ID order, and keeps the section titles and positions that the pinned header uses.
 * getView builds each row as a grid of thumbnails sized to the list width, padded out with empty
 * frames. Tapping a thumbnail opens the full-screen viewer at that photo, and the options menu
 * adds a photo through the inherited dialog.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvetix.app.widget.PinnedHeaderListView;
import com.fenvetix.calendarapp.app.AbstractPhotoActivity;
import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.mybabytoday.R;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AllPhotosActivity extends AbstractPhotoActivity {

	private PhotoAdapter mPhotoAdapter;
	private View mHeader;
	private PinnedHeaderListView mPinnedHeaderListView;
	private ThemeConfig mThemeConfig;

    /**
     * Padding in pixels on every side of each thumbnail and each empty frame.
     */
    private static final int PADDING = 2;

	/**
	 * The adapter is set both as the list's data source and as its scroll listener, so scrolling
	 * moves the pinned header. The pinned header is its own inflation of the themed container,
	 * with the same background that getView gives each row's header.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.all_photos);
        
		mThemeConfig = ThemeConfig.getInstance();

        mPhotoAdapter = new PhotoAdapter();
        
        mPinnedHeaderListView = (PinnedHeaderListView)findViewById(R.id.all_photos_listview);
        mPinnedHeaderListView.setAdapter(mPhotoAdapter);
        mPinnedHeaderListView.setOnScrollListener(mPhotoAdapter);
        mHeader = getLayoutInflater().inflate(mThemeConfig.layout.calendar_container, mPinnedHeaderListView, false);
        mHeader.setBackgroundResource(mThemeConfig.drawable.cal_container_header_background);
        mPinnedHeaderListView.setPinnedHeaderView(mHeader);
        // Lets the clickable thumbnails inside a row take focus and clicks, rather than the whole
        // row.
        mPinnedHeaderListView.setItemsCanFocus(true);
	}

	/**
	 * Reloading on every resume means photos added, deleted or moved to another milestone on other
	 * screens show up on return.
	 */
	protected void onResume() {
		super.onResume();
		
		populateDisplay();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item;
		
		// option_add_photo is the ID that onOptionsItemSelected matches to open the photo dialog.
		item = menu.add(0, R.id.option_add_photo, 1, R.string.menu_add_photo);
        item.setIcon(android.R.drawable.ic_menu_camera);

        return true;
	}	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
		
		switch(item.getItemId()) {
			case R.id.option_add_photo:
				showPhotoDialog();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}


	@Override
	public Injector getInjector() {
		return ((BabyApp) getApplication()).getInjector();
	}

	@Override 
	public void populateDisplay() {
		List<BabyPhoto> babyPhotos = BabyDatastore.getInstance(this).getBabyPhotos();

		if (babyPhotos.size() == 0) { // Not sure how you would get here if there are no photos
			finish();
		} else {
            mPhotoAdapter.setBabyPhotos(babyPhotos);
            mPhotoAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Standard layout params for image and EmptyFrameLayout
     * @return LayoutParams that can be used to edit the image or frame layout
     */
    private ViewGroup.LayoutParams getCommonLayoutParams() {
        // A new params object is built on each call because getView later sets margins on each
        // view's own params, and a shared object would give every cell the last margins set.
        // Weight 1 lets the cells share any spare row width.
        int dimensionSize = getResources().getDimensionPixelSize(R.dimen.all_photos_photo_size);
        return new LinearLayout.LayoutParams(dimensionSize, dimensionSize, 1);
    }

    /**
     * Do the initial creation and setup of the FrameLayout used to fill empty spots in a row.
     * @return a properly setup FrameLayout to be used in the photo gallery
     */
    private FrameLayout createEmptyFrameLayout() {
        FrameLayout spacer = new FrameLayout(this);
        spacer.setLayoutParams(getCommonLayoutParams());
        spacer.setPadding(PADDING, PADDING, PADDING, PADDING);
        return spacer;
    }
    
    /**
     * Do the initial creation and setup of the ImageView, initialized with the LayoutParams,
     * padding and a click listener that opens the photo viewer.
     * @return a properly setup ImageView to be used in the photo gallery
     */
    private ImageView createImageView() {
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(getCommonLayoutParams());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setPadding(PADDING, PADDING, PADDING, PADDING);
        iv.setBackgroundResource(R.drawable.list_selector_background);
        // Clickable, with a selector background so a press shows on the thumbnail.
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photoClicked(v);
            }
        });
        return iv;
    }
    
    /**
     * The tag set in getView carries the photo to open. A view without a tag starts the viewer
     * with no extra, which leaves the viewer's current item unchanged.
     */
    public void photoClicked(View imageViewPhoto) {
        Intent viewer = new Intent(this, BabyPhotoViewerActivity.class);
        if (imageViewPhoto.getTag() != null) {
            BabyPhoto babyPhoto = (BabyPhoto)imageViewPhoto.getTag();
            viewer.putExtra(BabyPhotoViewerActivity.EXTRA_BABY_PHOTO, babyPhoto);
        }
        startActivity(viewer);
    }
	
    /**
     * Each list position is one section, meaning one milestone that has photos. Position, section
     * index and index into milestoneSubset are always the same number, and the SectionIndexer and
     * pinned-header methods rely on that.
     */
    private class PhotoAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener, SectionIndexer {

        /**
         * Keyed by milestone ID. The TreeMap keeps the keys ascending, which fixes both the row
         * order and the index that getItem uses.
         */
        SortedMap<Integer, List<BabyPhoto>> babyPhotosMap = new TreeMap<Integer, List<BabyPhoto>>();

        /**
         * Start position of each section. Since each section is one row, entry n holds n.
         */
        List<Integer> positionForSection = new ArrayList<Integer>();
        /**
         * Titles only for milestones that have photos, in the same ascending order as the map
         * keys.
         */
        List<String> milestoneSubset = new ArrayList<String>();

        /**
         * Sorts the caller's list in place first, so photos enter each group in natural BabyPhoto
         * order. Every milestone ID must be a valid index into the app's milestone array, or the
         * title lookup throws ArrayIndexOutOfBoundsException.
         */
        public void setBabyPhotos(List<BabyPhoto> babyPhotos) {
            Collections.sort(babyPhotos);
            positionForSection.clear();
            babyPhotosMap.clear();
            milestoneSubset.clear();

            String[] allMilestones = ((BabyApp) getApplication()).getMileStones();

            for (BabyPhoto bp : babyPhotos) {
                if (!babyPhotosMap.containsKey(bp.getMilestoneId())) babyPhotosMap.put(bp.getMilestoneId(), new ArrayList<BabyPhoto>());

                babyPhotosMap.get(bp.getMilestoneId()).add(bp);
            }

            Iterator it = babyPhotosMap.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer)it.next();
                // The size is recorded before the title is added, so the first section gets 0, the
                // second 1, and so on.
                positionForSection.add(milestoneSubset.size());
                milestoneSubset.add(allMilestones[key]);
            }
        }

        @Override
        public int getCount() {
            // One row per milestone that has at least one photo, not one row per photo.
            return babyPhotosMap.size();
        }

        @Override
        public List<BabyPhoto> getItem(int i) {
            // Converts the key set to an array on every call to find the i-th milestone ID in
            // ascending order. For example, keys {0, 3, 7} with i = 1 return the list for ID 3.
            Object o = babyPhotosMap.keySet().toArray()[i];
            return babyPhotosMap.get(o);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            // A row is inflated only when there is no view to recycle. Its header background is
            // set once here because it is the same for every row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.all_photos_item, viewGroup, false);
                convertView.findViewById(R.id.all_photos_item_header).setBackgroundResource(mThemeConfig.drawable.cal_container_header_background);
            }

            final int width = viewGroup.getWidth();
            final int minSpace = 8;

            Resources r = getResources();
            int photoSize = r.getDimensionPixelSize(R.dimen.carousel_photo_size);

            // Counts how many columns fit in the width less one gap, with each column taking a
            // photo plus a gap. With width 480, photo size 100 and the gap of 8, (480 - 8) / 108
            // is integer division giving 4, so Math.floor has nothing left to round.
            int maxImagesPerRow =
                Math.max(1, (int)Math.floor((width - minSpace) / (photoSize + minSpace)));

            // Leftover width split per image; with the example, (480 - 400) / 4 = 20 pixels.
            // maxImagesPerRow is at least one (even when the view is narrower than one photo plus
            // spacing), so the divisor is never zero.
            int newSpacer = (int)Math.floor((width - (maxImagesPerRow * photoSize)) / (maxImagesPerRow));

            LinearLayout container = (LinearLayout)convertView.findViewById(R.id.photo_row_container);
            // A recycled row still holds the previous group's photo rows, so they are cleared
            // before rebuilding.
            container.removeAllViews();

            List<BabyPhoto> babyPhotos = getItem(position);
            // Sorting before reversing gives the same order on every call, even though the group
            // list held in the map is changed in place. The result is the reverse of BabyPhoto's
            // natural order.
            Collections.sort(babyPhotos);
            Collections.reverse(babyPhotos);

            LinearLayout currentRow = null;
            int columnPos = 0;

            int numPhotos = babyPhotos.size();
            // Rounds up to whole rows. For example, 5 photos at 4 per row give ceil(1.25) = 2 rows
            // and 8 spots, and the last 3 spots become empty frames so every row has the same
            // number of equal cells.
            int totalSpots = (int)Math.ceil(((double)numPhotos / (double)maxImagesPerRow)) * maxImagesPerRow;

            for (int i = 0; i < totalSpots; i++) {
                // Starts a new horizontal row at the first spot and whenever the previous row is
                // full, resetting the column count.
                if (columnPos == 0 || columnPos == maxImagesPerRow) {
                    columnPos = 0;
                    currentRow = new LinearLayout(AllPhotosActivity.this);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    container.addView(currentRow);
                }

                View v;
                if (i < babyPhotos.size()) {
                    BabyPhoto bp = babyPhotos.get(i);
                    ImageView iv = createImageView();
                    // Only the thumbnail URI is loaded here; the full photo object goes into the
                    // tag for photoClicked.
                    iv.setImageURI(Uri.parse(bp.getThumbUri()));

                    iv.setTag(bp);
                    v = iv;
                } else {
                    FrameLayout fl = createEmptyFrameLayout();
                    v = fl;
                }

                // Only the first column gets a left margin and only the first row gets a top
                // margin, while every cell gets right and bottom margins. That leaves a single
                // newSpacer gap between neighbours and at each outer edge.
                int lm = 0;
                if (columnPos == 0) lm = newSpacer;

                int tm = 0;
                if (i < maxImagesPerRow) tm = newSpacer;

                ((LinearLayout.LayoutParams)v.getLayoutParams()).setMargins(lm, tm, newSpacer, newSpacer);

                currentRow.addView(v);
                ++columnPos;
            }

            // Fills the row's own header the same way as the pinned one, at full opacity (255).
            configurePinnedHeader(convertView.findViewById(R.id.all_photos_item_header), position, 255);
            return convertView;
        }

        @Override
        public String[] getSections() {
            // Builds a new array on each call. configurePinnedHeader indexes it by row position.
            return milestoneSubset.toArray(new String[milestoneSubset.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Section indices past the end map to position 0, and getPinnedHeaderState relies on
            // this for the last section.
            return (sectionIndex < positionForSection.size()) ? positionForSection.get(sectionIndex) : 0;
        }

        @Override
        public int getSectionForPosition(int positionIndex) {
            // Returns the position unchanged, since each row is exactly one section.
            return positionIndex;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // On each scroll, the pinned header is set again from the first visible row.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public int getPinnedHeaderState(int position) {
            int section = getSectionForPosition(position);

            int result;
            if (getSectionForPosition(position) == -1) {
                result = PinnedHeaderListView.PINNED_HEADER_GONE;
            } else {
                // For the last section, getPositionForSection returns 0, so position is compared
                // with -1 and the header stays visible. With 3 rows, row 1 compares with 2 - 1 = 1
                // and is pushed up, while row 2 compares with -1.
                int nextSectionPosition = getPositionForSection(section + 1);
                // Each row is a section, so every row but the last pushes the header up.
                result = ( position == nextSectionPosition - 1) ? PinnedHeaderListView.PINNED_HEADER_PUSHED_UP : PinnedHeaderListView.PINNED_HEADER_VISIBLE;
            }

            return result;
        }

        @Override
        public void configurePinnedHeader(View view, int position, int alpha) {
            // Both the pinned header and each row's header must contain these themed IDs, or
            // findViewById returns null.
            TextView label = (TextView)view.findViewById(mThemeConfig.id.calendar_container_label);
            TextView detailLabel = (TextView)view.findViewById(mThemeConfig.id.calendar_container_detail_label);

            label.setText(getSections()[getSectionForPosition(position)]);

            BitmapDrawable bgd = (BitmapDrawable)view.getBackground();
            // Tiles the header background horizontally so it repeats across the full width.
            if (bgd != null) bgd.setTileModeX(Shader.TileMode.REPEAT);

            // Shows the number of photos in this milestone's group, for example "12 photos".
            detailLabel.setText(getItem(position).size() + " photos");
            detailLabel.setVisibility(View.VISIBLE);
        }
    }
}
