/*
 * Drives the lullaby player screen: a song list, a seek bar with elapsed and total time, and play,
 * previous, next, shuffle and timer controls. Each control sends a command intent to
 * LullabyService through startService. State flows back the other way: while resumed, the fragment
 * binds to the service and an inner runnable polls the binder every 200 ms for a playback
 * snapshot, which updateLullabyInfo applies to the views. mPlaying, mIsShuffleOn and
 * mMinutesToPlay mirror the last snapshot so the next press can send the opposite or next value.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.lullaby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.ads.NativeAdBuilder;
import com.fenvetix.app.ads.NativeAdFactory;
import com.fenvetix.calendarapp.app.BaseNativeAdFragment;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player.LullabyService;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player.PlayingLullabyInfo;

@TrackPageView(value = "Lullabies")
public class LullabyFragment extends BaseNativeAdFragment  {

	private LullabyTimerRunnable mLullabyRunnable;
	private Handler mHandler;

	private LullabyAdapter mAdapter;
	private ListView mListView;
	private TextView mTitle;
	private SeekBar mSeekBar;
	private TextView mSeekPosition;
	private TextView mSeekDuration;

	private Button mPlayButton;
	private Button mPrevButton;
	private Button mNextButton;
	private Button mShuffleButton;
	private TextView mTimerButton;

	/**
	 * Set only from the last snapshot; decides whether the play button sends PAUSE or PLAY.
	 */
	private boolean mPlaying;

	/**
	 * Defaults that hold only until the first snapshot overwrites them.
	 */
	public boolean mIsShuffleOn = true;
	public int mMinutesToPlay = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mLullabyRunnable = new LullabyTimerRunnable();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.lullaby_fragment, container, false);
		mTitle = (TextView) rootView.findViewById(R.id.player_title);
		mSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		mSeekPosition = (TextView) rootView.findViewById(R.id.seek_position);
		mSeekDuration = (TextView) rootView.findViewById(R.id.seek_max_time);
		mAdapter = new LullabyAdapter(getActivity(), R.layout.lullaby_item_view, Lullaby.getLullabies());
		mListView = (ListView) rootView.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);

		mPlayButton = (Button) rootView.findViewById(R.id.play_btn);
		mPrevButton = (Button) rootView.findViewById(R.id.prev_btn);
		mNextButton = (Button) rootView.findViewById(R.id.next_btn);
		mShuffleButton = (Button) rootView.findViewById(R.id.shuffle_btn);
		mTimerButton = (TextView) rootView.findViewById(R.id.timer_btn);

		// One listener serves all five controls and tells them apart by comparing view references.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), LullabyService.class);
				if (view == mPlayButton) {
					if (mPlaying) {
						i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.PAUSE");
					} else {
						i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.PLAY");
					}
				} else if (view == mNextButton) {
					i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.SKIP");
				} else if (view == mPrevButton) {
					i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.REWIND");

				} else if (view == mShuffleButton) {
					i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.SHUFFLE");
					// Sends the inverse of the mirrored state; the button's icon is redrawn only
					// from a later polled snapshot.
					i.putExtra("EXTRA_SHUFFLE", !mIsShuffleOn);

				} else if (view == mTimerButton) {
					// Cycle the sleep timer 20 -> 40 -> 60 -> 20 minutes
					int timeToPlay = 20;
					// Any value other than 20, 40 or 60 leaves timeToPlay at its initial 20.
					switch (mMinutesToPlay) {

						case 20:
							timeToPlay = 40;
							break;
						case 40:
							timeToPlay = 60;
							break;
						case 60:
							timeToPlay = 20;
							break;

					}

					i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.CHANGE_TIME");
					i.putExtra("EXTRA_MINUTES", timeToPlay);
				}

				getActivity().startService(i);
			}
		};

		mPlayButton.setOnClickListener(listener);
		mPrevButton.setOnClickListener(listener);
		mShuffleButton.setOnClickListener(listener);
		mNextButton.setOnClickListener(listener);
		mTimerButton.setOnClickListener(listener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent i = new Intent(getActivity(), LullabyService.class);
				i.setAction("com.fenvetix.mybabytoday.lullaby.musicplayer.action.URL");
				Lullaby lullaby = mAdapter.getItem(position);
				// The song is identified to the service by its title resource id, not by its file
				// path.
				i.putExtra("EXTRA_TITLE_RES", lullaby.resId);
				getActivity().startService(i);

			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// setup posts the runnable at once; until onServiceConnected sets the binder, run finds it
		// null and just reschedules.
		mLullabyRunnable.setup(LullabyFragment.this, mHandler);

		Intent intent = new Intent(getActivity(), LullabyService.class);
		getActivity().bindService(intent, mLullabyRunnable, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The service is told the client is leaving before unbinding; cleanUp then cancels the
		// pending poll and drops the fragment reference so no update reaches a paused fragment.
		if (mLullabyRunnable.mBinder != null) {
			mLullabyRunnable.mBinder.notifyClientDetached();
		}
		getActivity().unbindService(mLullabyRunnable);
		mLullabyRunnable.cleanUp();
	}

	private void updateLullabyInfo(PlayingLullabyInfo lullabyInfo) {

		mAdapter.updateLullabyInfo(lullabyInfo);
		mTitle.setText(lullabyInfo.titleRes);
		mSeekBar.setMax(lullabyInfo.duration);
		mSeekBar.setProgress(lullabyInfo.currentPosition);

		mSeekDuration.setText(calcTime(lullabyInfo.duration));
		mSeekPosition.setText(calcTime(lullabyInfo.currentPosition));

		mPlaying = lullabyInfo.isPlaying;
		if (mPlaying) {

			mPlayButton.setBackgroundResource(R.drawable.lullaby_pause_btn);
		} else {
			mPlayButton.setBackgroundResource(R.drawable.lullaby_play_btn);
		}
		mIsShuffleOn = lullabyInfo.isShuffleOn;
		mMinutesToPlay = lullabyInfo.minutesToPlay;

		mShuffleButton.setBackgroundResource(lullabyInfo.isShuffleOn ? R.drawable.lullaby_shuffle_btn : R.drawable.lullaby_repeat_btn);
		mTimerButton.setText(getString(R.string.lullaby_minutes, mMinutesToPlay));
	}

	/**
	 * Converts milliseconds to minutes and seconds, for example 125500 ms gives 125 s, then 2
	 * minutes and 5 seconds, formatted through lullaby_time.
	 */
	private String calcTime(int time) {
		int seconds = time / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return getString(R.string.lullaby_time, minutes, seconds);
	}


	/**
	 * Acts as both the service connection and the polling task, so the binder received on
	 * connection is the one that run reads.
	 */
	private class LullabyTimerRunnable implements Runnable, ServiceConnection {

		/**
		 * Polling interval in milliseconds, the unit postDelayed takes.
		 */
		private static final long DELAY = 200;

		private LullabyService.LullabyBinder mBinder;

		private LullabyFragment mFragment;
		private Handler mHandler;

		public void cleanUp() {
			mHandler.removeCallbacks(this);
			mHandler = null;
			mFragment = null;
		}

		public void setup(LullabyFragment fragment, Handler handler) {

			mHandler = handler;
			mFragment = fragment;
			mHandler.post(this);
		}

		/**
		 * Reschedules itself every time, so polling runs until cleanUp removes the pending
		 * callback; it runs on the thread whose looper the Handler took in onCreate.
		 */
		public void run() {
			if (mBinder != null) {
				mFragment.updateLullabyInfo(mBinder.getLullabyInfo());
			}
			mHandler.postDelayed(this, DELAY);
		}


		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

			// Assumes the service returns its own LullabyBinder; the client is registered as
			// attached as soon as the connection exists.
			mBinder = (LullabyService.LullabyBinder) iBinder;
			mBinder.notifyClientAttached();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

			// Clearing the binder makes run skip updates until the service connects again.
			mBinder = null;
		}
	}

  @Override
  public int[] getAdRootViewIds() {
    return new int[]{R.id.header_ad_container};
  }

  /**
   * Every ad container gets the same sleep tool header builder; viewId is not consulted.
   */
  @Override
  public NativeAdBuilder getBuilderForViewId(int viewId) {
    return NativeAdFactory.newSleepToolHeaderAdBuilder(getActivity());
  }
}
