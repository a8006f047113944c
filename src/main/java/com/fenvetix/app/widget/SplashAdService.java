/*
 * Keeps one splash ad and its sponsor image cached on the device. Each start either purges the
 * cache or asks NativeAdFactory for a fresh splash ad. Results are posted as messages to
 * CacheHandler on a private background thread, which downloads the image, stores the ad record in
 * BaseDatastore and deletes the replaced ad's file. Each message carries its start id and ends
 * with stopSelf for that id.
 */
package com.fenvetix.app.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.ads.NativeAd;
import com.fenvetix.app.ads.NativeAdBroker;
import com.fenvetix.app.ads.NativeAdBrokerListener;
import com.fenvetix.app.ads.NativeAdFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class SplashAdService extends Service {
  private static final String SPONSOR_IMAGE_CACHE_PREFIX = "sponsor_image_";
  private static final String CLASS_NAME = SplashAdService.class.getName();
  /**
   * These are boolean extras, and purge takes precedence over force refresh when both are set.
   */
  public static final String INTENT_EXTRA_FORCE_REFRESH = CLASS_NAME + ".force_refresh";
  public static final String INTENT_EXTRA_PURGE = CLASS_NAME + ".purge";

  private static final String LOGTAG = SplashAdService.class.getName();

  private Looper mServiceLooper;
  private CacheHandler mServiceHandler;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    // All cache work runs on this single thread, so saves and purges run one after another.
    HandlerThread thread = new HandlerThread(CLASS_NAME + ".handler");
    thread.start();
    mServiceLooper = thread.getLooper();
    mServiceHandler = new CacheHandler(mServiceLooper);
  }

  @Override public void onDestroy() {
    // Work already queued still runs; then the thread ends.
    mServiceLooper.quitSafely();
  }

  @Override public int onStartCommand(Intent intent, int flags, final int startId) {
    if (intent != null) {
      boolean force = intent.getBooleanExtra(INTENT_EXTRA_FORCE_REFRESH, false);
      boolean purge = intent.getBooleanExtra(INTENT_EXTRA_PURGE, false);

      if (purge) {
        sendPurgeMsg(startId);
      } else {
        refresh(startId, force);
      }
    }
    // The service is not restarted after its process is killed unless new starts are pending.
    return START_NOT_STICKY;
  }

  private void sendPurgeMsg(int startId) {
    Message msg = mServiceHandler.obtainMessage();
    msg.arg1 = startId;

    Bundle msgData = new Bundle();
    msgData.putString(CacheHandler.ACTION_KEY, CacheHandler.ACTION_VALUE_PURGE);
    msg.setData(msgData);

    mServiceHandler.sendMessage(msg);
  }

  private void refresh(final int startId, final boolean force) {
    // The message is obtained now but sent only from the success callback, once it has been filled
    // with the save request.
    final Message msg = mServiceHandler.obtainMessage();
    msg.arg1 = startId;

    NativeAdFactory.newSplashAd(
        getApplicationContext(),
        new NativeAdBrokerListener() {
          @Override public void adFailed(NativeAd ad, NativeAdBroker.Error error) {
            // Only a no-fill result clears the saved ad; other errors keep the last good one, and
            // this start's work is done.
            if (error.equals(NativeAdBroker.Error.NO_FILL)) {
              sendPurgeMsg(startId);
            } else {
              stopSelf(startId);
            }
          }

          @Override public void adSucceededWithData(NativeAd ad, NativeAdBroker.NativeAdData rawAdData) {
            // Each ad gets a fresh path, so the new image is written beside the stored one instead
            // of over it.
            SplashAdData adData = new SplashAdData(
                rawAdData.get("ad_sponsor_image_url"),
                rawAdData.get("ad_sponsored_by"),
                newSponsorImageCachePath(SplashAdService.this));

            Bundle msgData = new Bundle();
            msgData.putString(CacheHandler.ACTION_KEY, CacheHandler.ACTION_VALUE_SAVE);
            msgData.putSerializable(CacheHandler.DATA_KEY, adData);
            msgData.putBoolean(CacheHandler.FORCE_KEY, force);
            msg.setData(msgData);

            mServiceHandler.sendMessage(msg);
          }
        }).call();
  }

  /**
   * Builds the path <files dir>/sponsor_image_<current milliseconds>.jpg.
   */
  public static String newSponsorImageCachePath(Context ctxt) {
    return new File(
        getSponsorCacheDir(ctxt),
        SPONSOR_IMAGE_CACHE_PREFIX + new Date().getTime() + ".jpg")
        .getAbsolutePath();
  }

  private static String getSponsorCacheDir(Context ctxt) {
    return ctxt.getFilesDir().getAbsolutePath();
  }

  private final class CacheHandler extends Handler {
    public static final String ACTION_KEY = "action";
    public static final String ACTION_VALUE_SAVE = "action_save";
    public static final String ACTION_VALUE_PURGE = "action_purge";

    public static final String DATA_KEY = "data";
    public static final String FORCE_KEY = "force";

    public static final int IMAGE_DL_CONN_TO = 10000; // 10 sec
    public static final int IMAGE_DL_READ_TO = 20000; // 20 sec

    public CacheHandler(Looper looper) {
      super(looper);
    }

    @Override public void handleMessage(Message msg) {
      Bundle data = msg.getData();
      String action = data.getString(ACTION_KEY);
      // A missing force flag reads as false, which is the case for purge messages.
      boolean force = data.getBoolean(FORCE_KEY, false);

      if (action.equals(ACTION_VALUE_SAVE)) {
        SplashAdData adData = (SplashAdData) data.get(DATA_KEY);
        handleNewAdData(adData, force);
      } else if (action.equals(ACTION_VALUE_PURGE)) {
        purgeCache();
      }

      // This runs after either action, and also for an unrecognized action, releasing this start
      // id.
      stopSelf(msg.arg1);
    }

    private void handleNewAdData(SplashAdData newData, boolean force) {
      SplashAdData oldData = getDataStore().getSplashNativeAdData();
      boolean isNew = isNewAd(oldData, newData);

      // A forced refresh saves even when the image URL is unchanged. Otherwise an unchanged ad is
      // skipped and no file is written.
      if (force || isNew) {
        try {
          saveSponsorImageToCache(newData.getImageUrl(), newData.getPath());
        } catch (Exception e1) {
          Log.e(LOGTAG, "Failed to save image: " + e1.getMessage());
          // The partially written file is removed, so the stored ad and its image stay in use.
          try {
            File f = new File(newData.getPath());
            if (f.exists()) {
              f.delete();
            }
            return;
          } catch (Exception e2) {
            return;
          }
        }

        // don't update data if we can't save image
        getDataStore().setSplashNativeAdData(newData);

        // The old file is deleted only after the new record is stored, so it stays in place while
        // the old record is still current.
        if (oldData != null && oldData.getPath().length() > 0) {
          File f = new File(oldData.getPath());
          if (f.exists()) {
            f.delete();
          }
        }
      }
    }

    private void purgeCache() {
      // The record is read before removal so that its file path is still known.
      SplashAdData oldData = getDataStore().getSplashNativeAdData();
      getDataStore().removeSplashNativeAdData();

      // delete the image file of the stored ad
      if (oldData != null && oldData.getPath() != null) {
        File outputFile = new File(oldData.getPath());
        if (outputFile.exists()) {
          outputFile.delete();
        }
      }
    }

    private BaseDatastore getDataStore() {
      return BaseDatastore.getInstance(SplashAdService.this);
    }

    /**
     * An ad is new when nothing is stored; otherwise it is new only when both image URLs are
     * present and differ. A stored a.jpg and a new b.jpg give true, while a null URL on either
     * side gives false.
     */
    private boolean isNewAd(SplashAdData oldData, SplashAdData newData) {
      boolean isNew = true;
      if (oldData != null) {
        if (newData == null) {
          isNew = false;
        } else if (oldData.getImageUrl() == null || newData.getImageUrl() == null || oldData
            .getImageUrl()
            .equals(newData.getImageUrl())) {
          isNew = false;
        }
      }
      return isNew;
    }

    private void saveSponsorImageToCache(
        String imageUrlStr, String path) throws IOException {
      File outputFile = new File(path);
      try {
        // Uses Apache Commons IO to download into the given file, with a 10 s connect timeout and
        // a 20 s read timeout. Failures reach handleNewAdData as an IOException.
        FileUtils.copyURLToFile(
            new URL(imageUrlStr),
            outputFile,
            IMAGE_DL_CONN_TO,
            IMAGE_DL_READ_TO);
      } catch (MalformedURLException e) {
        Log.e(LOGTAG, "got file malformed url exception on " + imageUrlStr);
        // The exception is logged here and rethrown, so the caller still removes the partial file.
        throw e;
      }
    }
  }
}
