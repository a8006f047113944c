package com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenvetix.app.notification.NotificationConstants;
import com.fenvetix.app.notification.NotificationUtil;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.Lullaby;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.LullabyActivity;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays the lullaby audio assets one after another, in list order or shuffled, until the sleep
 * timer runs out. LullabyFragment drives it with action intents and polls its state through the
 * binder; while something plays and no screen is attached, a notification leads back to the
 * lullaby screen.
 */
public class LullabyService extends Service implements MediaPlayer.OnCompletionListener {

	private static final String LOGTAG = LullabyService.class.getName();

	public static final String ACTION_PLAY = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.PAUSE";
	public static final String ACTION_SKIP = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.REWIND";
	public static final String ACTION_SHUFFLE = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.SHUFFLE";
	public static final String ACTION_CHANGE_TIME = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.CHANGE_TIME";
	/**
	 * Plays the lullaby whose title resource is in EXTRA_TITLE_RES.
	 */
	public static final String ACTION_URL = "com.fenvetix.mybabytoday.lullaby.musicplayer.action.URL";

	public static final String EXTRA_SHUFFLE = "EXTRA_SHUFFLE";
	public static final String EXTRA_MINUTES = "EXTRA_MINUTES";
	public static final String EXTRA_TITLE_RES = "EXTRA_TITLE_RES";

	/**
	 * NotificationService posts its notification under id 1.
	 */
	private static final int NOTIFICATION_ID = 2;
	private static final String CHANNEL_ID = "lullaby";

	private final LullabyBinder mBinder = new LullabyBinder();
	private final List<Lullaby> mLullabies = Lullaby.getLullabies();
	private final Random mRandom = new Random();

	private Handler mHandler;
	private MediaPlayer mPlayer;
	/**
	 * The player may only be asked for its duration and position once a track is prepared.
	 */
	private boolean mPrepared;
	private int mCurrentIndex = 0;
	private boolean mShuffleOn = true;
	private int mMinutesToPlay = 20;
	private boolean mTimerRunning;
	private boolean mClientAttached;
	private boolean mNotificationShown;

	/**
	 * The sleep timer: playback stops when it runs out.
	 */
	private final Runnable mSleepTimer = new Runnable() {
		@Override
		public void run() {
			mTimerRunning = false;
			pause();
			// With a screen attached the service stays, so the screen can still read the paused
			// state.
			if (!mClientAttached) {
				stopSelf();
			}
		}
	};

	public class LullabyBinder extends Binder {

		public PlayingLullabyInfo getLullabyInfo() {
			PlayingLullabyInfo info = new PlayingLullabyInfo();
			// Valid before anything plays because mCurrentIndex starts at 0; this needs a
			// non-empty lullaby list.
			info.titleRes = mLullabies.get(mCurrentIndex).resId;
			info.isPlaying = mPrepared && mPlayer.isPlaying();
			info.duration = mPrepared ? mPlayer.getDuration() : 0;
			info.currentPosition = mPrepared ? mPlayer.getCurrentPosition() : 0;
			info.isShuffleOn = mShuffleOn;
			info.minutesToPlay = mMinutesToPlay;
			return info;
		}

		public void notifyClientAttached() {
			mClientAttached = true;
			updateNotification();
		}

		public void notifyClientDetached() {
			mClientAttached = false;
			updateNotification();
			// Nothing to keep running for once the screen is gone and nothing plays.
			if (!isPlaying()) {
				stopSelf();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		mPlayer = new MediaPlayer();
		// Keeps the CPU awake while playing with the screen off.
		mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an unknown action, changes nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			play();
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_SKIP.equals(action)) {
			playTrack(nextIndex());
		} else if (ACTION_REWIND.equals(action)) {
			// Adding the size before subtracting keeps the value non-negative, since Java's %
			// keeps the sign. With 5 lullabies, index 0 rewinds to (0 + 5 - 1) % 5 = 4, the last
			// one.
			playTrack((mCurrentIndex + mLullabies.size() - 1) % mLullabies.size());
		} else if (ACTION_SHUFFLE.equals(action)) {
			// Without the extra, the action toggles shuffle.
			mShuffleOn = intent.getBooleanExtra(EXTRA_SHUFFLE, !mShuffleOn);
		} else if (ACTION_CHANGE_TIME.equals(action)) {
			// Without the extra the time stays; while no timer runs, the new time applies from the
			// next start.
			mMinutesToPlay = intent.getIntExtra(EXTRA_MINUTES, mMinutesToPlay);
			// A new time counts from now.
			if (mTimerRunning) {
				stopSleepTimer();
				startSleepTimer();
			}
		} else if (ACTION_URL.equals(action)) {
			// Resource ids are never 0, so without the extra no lullaby matches and nothing
			// happens.
			int titleRes = intent.getIntExtra(EXTRA_TITLE_RES, 0);
			for (int i = 0; i < mLullabies.size(); i++) {
				if (mLullabies.get(i).resId == titleRes) {
					playTrack(i);
					break;
				}
			}
		}
		// The service is not recreated after the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		stopSleepTimer();
		hideNotification();
		mPlayer.release();
		// Cleared after release so nothing asks the released player for its state.
		mPrepared = false;
		super.onDestroy();
	}

	/**
	 * The next lullaby plays when one ends; only the sleep timer stops the music.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playTrack(nextIndex());
	}

	private boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/**
	 * Resumes the current lullaby, or starts it if none has been loaded yet.
	 */
	private void play() {
		if (mPrepared) {
			mPlayer.start();
			startSleepTimer();
			updateNotification();
		} else {
			playTrack(mCurrentIndex);
		}
	}

	private void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
		stopSleepTimer();
		updateNotification();
	}

	private void playTrack(int index) {
		mCurrentIndex = index;
		// The player only takes a new data source after reset.
		mPlayer.reset();
		// Cleared before loading, so a failed load keeps the binder and isPlaying away from the
		// unprepared player.
		mPrepared = false;
		try {
			// The mp3 assets are stored uncompressed, so they can be opened as file descriptors.
			AssetFileDescriptor afd = getAssets().openFd(mLullabies.get(index).fileName);
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.prepare();
			mPrepared = true;
			mPlayer.start();
			startSleepTimer();
		} catch (IOException e) {
			Log.e(LOGTAG, "Could not play " + mLullabies.get(index).fileName, e);
			mPlayer.reset();
			stopSleepTimer();
		}
		updateNotification();
	}

	/**
	 * Shuffle picks any other lullaby; otherwise the list repeats in order.
	 */
	private int nextIndex() {
		int size = mLullabies.size();
		if (mShuffleOn && size > 1) {
			// Draws from size - 1 values and shifts those at or past the current index up by one,
			// so the current lullaby is never picked again. With 5 and current 2, draws 0..3 give
			// 0, 1, 3, 4.
			int next = mRandom.nextInt(size - 1);
			return next >= mCurrentIndex ? next + 1 : next;
		}
		// With a single lullaby this is always index 0, so it repeats.
		return (mCurrentIndex + 1) % size;
	}

	/**
	 * The timer runs from when playing starts; skipping to another lullaby does not restart it.
	 */
	private void startSleepTimer() {
		if (!mTimerRunning) {
			mTimerRunning = true;
			// 1000L makes the product a long; the default 20 minutes gives 1,200,000 ms.
			mHandler.postDelayed(mSleepTimer, mMinutesToPlay * 60 * 1000L);
		}
	}

	private void stopSleepTimer() {
		mTimerRunning = false;
		mHandler.removeCallbacks(mSleepTimer);
	}

	/**
	 * The notification shows only while music plays with no lullaby screen attached.
	 */
	private void updateNotification() {
		if (isPlaying() && !mClientAttached) {
			showNotification();
		} else {
			hideNotification();
		}
	}

	private void showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel that already exists is allowed, so this runs on every show.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.lullaby_title), NotificationManager.IMPORTANCE_LOW));
		}

		Intent launchIntent = new Intent(this, LullabyActivity.class);
		launchIntent.putExtra(NotificationConstants.EXTRA_FROM_NOTIFICATION, true);
		// SINGLE_TOP reuses the lullaby screen if it is already on top instead of stacking
		// another.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and FLAG_UPDATE_CURRENT keep one pending intent whose extras are replaced
		// on each show.
		PendingIntent pendingLaunch = PendingIntent.getActivity(this, 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.tree_icon)
				.setContentTitle(getString(R.string.lullaby_title))
				.setContentText(getString(mLullabies.get(mCurrentIndex).resId))
				.setContentIntent(pendingLaunch)
				.setOngoing(true)
				.build();
		// Foreground, so the music keeps playing while the app is in the background.
		startForeground(NOTIFICATION_ID, notification);
		// Reset in hideNotification, so the setup is tracked once per show after a hide, not on
		// every track change.
		if (!mNotificationShown) {
			mNotificationShown = true;
			NotificationUtil.trackNotificationSetup(NotificationConstants.TYPE_LULLABY);
		}
	}

	private void hideNotification() {
		if (mNotificationShown) {
			mNotificationShown = false;
			stopForeground(true);
		}
	}
}
