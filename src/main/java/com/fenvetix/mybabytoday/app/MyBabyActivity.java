/*
 * Shows the baby's profile: name, age, birth date and time, height, weight and head circumference,
 * a profile photo, and a paged carousel of photo thumbnails. onResume reloads member, child and
 * photos from mDatastore, then calls populateDisplay; populateDisplay fills the views and rebuilds
 * the carousel. CarouselFragmentAdapter turns the photo count into pages, and each
 * CarouselFragment lays out one page's tiles by reading the activity's mBabyPhotos. The edit menu
 * item syncs through AuthorizedService before EditMyBabyActivity opens. Tile clicks call back into
 * the activity to open the photo viewer or the all-photos list.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.ChildExtendedInfo;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.util.AuthorizedService;
import com.fenvetix.calendarapp.app.AbstractPhotoActivity;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.common.MonthAndDay;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.service.SyncMemberAndBabyPhoto;
import com.google.inject.Injector;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * An activity that displays specific data about the user's baby. This activity
 * includes a horizontal scroll of recent photos. These photos can be clicked
 * to view a detailed view in another activity. This activity is the launching
 * point for editing the about baby activity.
 */
public class MyBabyActivity extends AbstractPhotoActivity {

	/**
	 * Number of tiles on one carousel page. Page 0 gives one of its tiles to the add-photo button,
	 * so it holds at most four photos.
	 */
	private static final int LIMIT = 5;



	private static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM d, yyyy 'at' hh:mma");

	private CarouselFragmentAdapter mAdapter;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private List<BabyPhoto> mBabyPhotos;
	private ImageView mCurrentPhoto;
	private TextView mNumberOfPhotos;
	private View mSeeAllPhotos;
	private TextView mAge;
	private TextView mBirthDate;
	private TextView mHeadCircum;
	private View mNoPhoto;
	private Member mMember;
	private Child mChild;
	private TextView mWeight;
	private TextView mHeight;
	/**
	 * Set only between onResume and onPause, so populateDisplay skips view updates while the
	 * activity is not in the foreground.
	 */
	private boolean isVisible = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_baby);



		// Find views
		mCurrentPhoto = (ImageView) findViewById(R.id.my_baby_current_photo);
		mNumberOfPhotos = (TextView) findViewById(R.id.my_baby_num_photos);
		mSeeAllPhotos = findViewById(R.id.my_baby_see_all_photos);
		mAge = (TextView) findViewById(R.id.my_baby_age);
		mNoPhoto = findViewById(R.id.my_baby_no_photo);
		mViewPager = (ViewPager) findViewById(R.id.my_baby_photo_pager);
		mAdapter = new CarouselFragmentAdapter(getSupportFragmentManager());
		mIndicator = (CirclePageIndicator) findViewById(R.id.my_baby_photo_page_indicator);

		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setFillColor(0xFF333333);

		mBirthDate = (TextView) findViewById(R.id.my_baby_birth_date);
		mHeight = (TextView) findViewById(R.id.my_baby_height);
		mWeight = (TextView) findViewById(R.id.my_baby_weight);
		mHeadCircum = (TextView) findViewById(R.id.my_baby_head_circum);




		// onResume loads these again before anything is drawn. Loading them here also gives
		// getCount a list before the first resume.
		mMember = mDatastore.getMember();
		mChild = mDatastore.getChild();
		mBabyPhotos = mDatastore.getBabyPhotos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		mMember = mDatastore.getMember();
		mChild = mDatastore.getChild();
		mBabyPhotos = mDatastore.getBabyPhotos();

		// Runs after isVisible is set; if the order were swapped, populateDisplay would return
		// without drawing.
		populateDisplay();

		TrackingHelper trackingHelper = TrackingHelper.getInstance();
		trackingHelper.trackOmniturePage(TrackingHelper.omnitureChannel + " | " + "My Baby Page", null);
		trackingHelper.trackFlurryEvent("myBabyPage", true, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onBabyPhotoAdded() {
		// Only the photo list is reloaded. If the activity is paused, populateDisplay does
		// nothing, and onResume reloads and redraws later.
		mBabyPhotos = mDatastore.getBabyPhotos();
		populateDisplay();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, R.id.option_edit, 1, R.string.menu_edit).setIcon(android.R.drawable.ic_menu_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.option_edit:
				editBaby();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Callback for when a user clicks the "see all photos" screen.
	 */
	public void seeAllPhotosClicked(View view) {
		Intent i = new Intent(this, AllPhotosActivity.class);
		startActivity(i);
	}

	/**
	 * Syncs the member and child first, with errors shown in a dialog. The editor opens only from
	 * the delegate's onComplete, so it never starts before the sync has finished.
	 */
	private void editBaby() {
		SyncMemberAndBabyPhoto service = getInjector().getInstance(SyncMemberAndBabyPhoto.class);
		service.setChild(mChild);
		service.setContext(this);
		EditBabyPresyncTaskDelegate delegate = new EditBabyPresyncTaskDelegate((BabyApp) getApplication(), this);
		delegate.showDialogOnError(true);

		AuthorizedService authorizedService = getInjector().getInstance(AuthorizedService.class);
		authorizedService.setContext(this);
		authorizedService.setService(service);
		authorizedService.setTaskDelegate(delegate);
		authorizedService.executeAsync();
	}

	/**
	 * Callback for when a user clicks the button to add a new photo.
	 */
	public void addPhotoClicked(View view) {
		showPhotoDialog();
	}

	/**
	 * Callback for when a user clicks to view a photo in detail.
	 */
	public void photoClicked(View view) {
		// Carousel tiles carry their BabyPhoto as a tag and pass it to the viewer. A view without
		// a tag opens the viewer with no photo extra.
		Intent i = new Intent(this, BabyPhotoViewerActivity.class);
		if (view.getTag() != null) {
			i.putExtra("extra_baby_photo", (BabyPhoto) view.getTag());
		}
		startActivity(i);
	}


	@Override
	public Injector getInjector() {
		return ((BabyApp) getApplication()).getInjector();
	}

	@Override
	public void populateDisplay() {
		// Guards against calls made while the activity is paused, such as onBabyPhotoAdded.
		if (isVisible == false) {
			return;
		}
		ChildExtendedInfo childExtendedInfo = mDatastore.getChildExtendedInfo();

		// This view is mostly set up during initial creation of the activity
		TextView babyName = (TextView) findViewById(R.id.my_baby_name);
		babyName.setText(mChild.getName());
		// Show baby age
		MonthAndDay mad = ((BabyApp) getApplication()).getCurrentMonthAndDay(false);
		if (mad != null) {

			mAge.setText(BabyResourceHelper.getMonthHeaderText(this, mad.getMonth().getAgeInMonths()));
		}
		else {
			mAge.setText("");
		}

		// populate baby birth info
		Calendar c = mChild.getBirthCalendar();
		// The child's birth calendar gives the date, and the extended info supplies the hour and
		// minute. The result is formatted like "Tuesday Mar 4, 2014 at 03:07PM".
		c.set(Calendar.HOUR_OF_DAY, childExtendedInfo.getBirthHour());
		c.set(Calendar.MINUTE, childExtendedInfo.getBirthMinute());
		mBirthDate.setText(sdf.format(c.getTime()));
		mHeight.setText(childExtendedInfo.getHeight().toString() + " in");
		mWeight.setText(childExtendedInfo.getWeight().toString());
		mHeadCircum.setText(getResources().getString(R.string.head_circumference) +
				" " + childExtendedInfo.getHeadCircumference() + " in");


		mNumberOfPhotos.setText(getString(R.string.num_photos, mBabyPhotos.size()));

		// The profile photo comes from getBabyProfilePhoto, not from the sorted list. It is read
		// only when at least one photo exists.
		if (mBabyPhotos.size() > 0) {
			//Get baby profile photo from database
			Collections.sort(mBabyPhotos);
			BabyPhoto currentPhoto = mDatastore.getBabyProfilePhoto();
			// Show profile photo
			mCurrentPhoto.setImageURI(Uri.parse(currentPhoto.getThumbUri()));
			mCurrentPhoto.setVisibility(View.VISIBLE);

			// See all photos
			mSeeAllPhotos.setVisibility(View.VISIBLE);
			mNoPhoto.setVisibility(View.GONE);
		}
		else {
			// No "see all photos"
			mCurrentPhoto.setVisibility(View.INVISIBLE);
			mSeeAllPhotos.setVisibility(View.GONE);
			mNoPhoto.setVisibility(View.VISIBLE);

		}

		// Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild every
		// page from the current mBabyPhotos.
		mAdapter.notifyDataSetChanged();
		int count = mAdapter.getCount();
		// With one page there is nothing to swipe to, so the dots are hidden.
		if (count <= 1) {
			mIndicator.setVisibility(View.INVISIBLE);
		} else {
			mIndicator.setVisibility(View.VISIBLE);
		}
		// The last pager position maps to page index 0, which holds the add-photo button. That
		// page is therefore shown first, and older pages lie to its left.
		mViewPager.setCurrentItem(count - 1, false);
	}

	/**
	 * Once the pre-edit sync succeeds, this delegate opens the edit screen.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an editor that is already on the back stack instead of
	 * stacking a second one.
	 */
	private class EditBabyPresyncTaskDelegate extends SyncMemberAndBabyPhoto.SyncMemberTaskDelegate {

		public EditBabyPresyncTaskDelegate(BabyApp app, Context activity) {
			super(app, activity);
		}

		@Override
		public void onComplete(Object result) {
			super.onComplete(result);

			Intent i = new Intent(getBaseContext(), EditMyBabyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

	}

	/**
	 * Builds one page of five equal tiles. Tiles are inserted at index 0, so each new one lands to
	 * the left of the tiles already placed.
	 */
	public static class CarouselFragment extends Fragment {
		String BUNDLE_PAGE_INDEX = "BUNDLE_PAGE_INDEX";
		int mPageIndex;
		MyBabyActivity mMyBabyActivity;

		/**
		 * The framework calls this constructor when it recreates the fragment; onCreate then reads
		 * the page index back from the arguments.
		 */
		public CarouselFragment(){
			mMyBabyActivity = (MyBabyActivity)getActivity();
		}

		public CarouselFragment(int pageIndex) {
			mPageIndex = pageIndex;
			Bundle b = new Bundle();
			b.putInt(BUNDLE_PAGE_INDEX, pageIndex);
			this.setArguments(b);
			mMyBabyActivity = (MyBabyActivity)getActivity();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if(args!=null){
				mPageIndex = args.getInt(BUNDLE_PAGE_INDEX);
			}
			// The activity reference is refreshed here and in onResume because the tile click
			// listeners call through it.
			mMyBabyActivity = (MyBabyActivity)getActivity();
		}

		@Override
		public void onResume() {
			super.onResume();
			mMyBabyActivity = (MyBabyActivity)getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.baby_carousel_frag, null);
			List<BabyPhoto> babyPhotos = ((MyBabyActivity)getActivity()).mBabyPhotos;
			Collections.sort(babyPhotos);
			// Page 0 also counts the add-photo slot. Example: 7 photos gives page 0 min(5, 8) - 1
			// = 4 photos and page 1 min(5, 8 - 5) = 3 photos.
			int numOnPage = Math.min(LIMIT, babyPhotos.size() + 1 - mPageIndex * LIMIT);
			if (mPageIndex == 0) {
				numOnPage--;
				linearLayout.findViewById(R.id.bcf_add_photo).setVisibility(View.VISIBLE);
			}
			// Page 0 starts at photo 0. Page p starts at 5p - 1 because page 0 held only four
			// photos; page 1 therefore starts at photo 4.
			int indexStart = mPageIndex * LIMIT - 1;
			if (indexStart == -1) {
				indexStart = 0;
			}
			for (int i = 0; i < numOnPage; i++) {
				ImageView iv = createImageView();
				BabyPhoto bp = babyPhotos.get(indexStart + i);
				iv.setImageURI(Uri.parse(bp.getThumbUri()));
				iv.setTag(bp);
				linearLayout.addView(iv, 0);
			}
			// A see-all tile is placed at the far left of a page that is not full, except on page
			// 0.
			if (numOnPage < LIMIT && mPageIndex != 0) {
				linearLayout.addView(createSeeAllPhotos(), 0);
			}
			// The loop starts at 1 so that the empty frames plus the add or see-all tile fill the
			// page. Example: a page 1 with 3 photos gets a see-all tile and 5 - 3 - 1 = 1 empty
			// frame, for five tiles in all.
			for (int i = 1; i < LIMIT - numOnPage; i++) {
				FrameLayout fl = createEmptyFrameLayout();

				linearLayout.addView(fl, 0);
			}
			return linearLayout;
		}

		private TextView createSeeAllPhotos() {
			TextView tv = new TextView(getActivity());

			Resources res = getResources();
			int padding = res.getDimensionPixelSize(R.dimen.carousel_text_padding);
			tv.setText("see all photos");
			tv.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.see_all), null, null);
			tv.setPadding(padding, padding, padding, padding);
			tv.setBackgroundColor(0xFF999999);
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.carousel_text_size));
			tv.setTextColor(res.getColor(android.R.color.white));
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMyBabyActivity.seeAllPhotosClicked(v);
				}
			});
			tv.setLayoutParams(getCommonLayoutParams());

			return tv;
		}

		private FrameLayout createEmptyFrameLayout() {
			FrameLayout fl = new FrameLayout(getActivity());
			fl.setLayoutParams(getCommonLayoutParams());
			return fl;
		}

		private ImageView createImageView() {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(getCommonLayoutParams());
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setBackgroundColor(0x3300FF00);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMyBabyActivity.photoClicked(v);
				}
			});
			return iv;
		}


		/**
		 * Every tile gets the same square size and weight 1, plus a right margin, so the tiles
		 * share the row evenly.
		 */
		private ViewGroup.LayoutParams getCommonLayoutParams() {
			Resources res = getResources();
			int length = res.getDimensionPixelSize(R.dimen.carousel_photo_size);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, length, 1);
			params.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.carousel_photo_margin), 0);
			return params;
		}
	}

	public class CarouselFragmentAdapter extends FragmentStatePagerAdapter {

		public CarouselFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Reverses positions: position 0 holds the highest page index, and the last position
			// holds page 0.
			return new CarouselFragment(getCount() - 1 - i);
		}

		@Override
		public int getCount() {
			// The extra 1 counts the add-photo slot. Example: 0 photos gives ceil(1/5) = 1 page, 4
			// photos gives 1 page, and 5 photos gives 2 pages.
			return (mBabyPhotos == null) ? 0 : (int) Math.ceil((mBabyPhotos.size() + 1.0) / LIMIT);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
}
