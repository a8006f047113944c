/*
 * Loads the stored splash ad and decodes its image off the main thread, then reports the outcome
 * to a listener. getAdDataWithImage starts an AsyncTask that reads SplashAdData from BaseDatastore
 * and decodes the file at its path in the background. onPostExecute then calls adSucceeded with
 * the bitmap and sponsor text, or adFailed with a reason. cancel() sets a flag that the result
 * step reads, and it also stops the task if it is still pending or running.
 */
package com.fenvetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenvetix.app.BaseDatastore;

/**
 * Fetches the splash native ad data and its image.
 */

public class SplashNativeAd {

    static final String LOGTAG = SplashAdService.class.getName();

    private AsyncTask<Void, Void, BitmapAndAttrib> mFetchTask;
    /**
     * Set only by cancel(); when the task yields no result, onPostExecute reads this flag to
     * choose CANCELLED over the other two reasons.
     */
    private boolean mCancelled;
    private Context mCtxt;

    public SplashNativeAd(Context ctxt) {
        mCtxt = ctxt;
    }

    private BaseDatastore getDataStore() {
        return BaseDatastore.getInstance(mCtxt);
    }

    public void getAdDataWithImage(final SplashNativeAdListener listener) {
        // Each call replaces the stored task, so cancel() reaches only the most recent fetch.
        mFetchTask =
                new AsyncTask<Void, Void, BitmapAndAttrib>() {

                    @Override
                    protected BitmapAndAttrib doInBackground(Void... params) {
                        BitmapAndAttrib result = null;
                        // The data store is read on the background thread, together with the file
                        // decode.
                        SplashAdData adData = getDataStore().getSplashNativeAdData();
                        if (adData != null) {
                            /**
                             * If we have a valid ad, read the image SplashAdService saved for it.
                             */
                            Bitmap decoded = BitmapFactory.decodeFile(adData.getPath());
                            if (decoded != null) {
                                // A file that fails to decode leaves the result null, which
                                // onPostExecute reports as IMAGE_READ_FAILED.
                                result = new BitmapAndAttrib(decoded, adData.getSponsorByText());
                            }
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(BitmapAndAttrib bitmap) {
                        if (bitmap != null) {
                            listener.adSucceeded(bitmap);
                        } else {
                            if (!mCancelled) {
                                Error errType = null;
                                // The ad data is read again here, on the main thread, to tell a
                                // missing ad from an image that would not decode.
                                if (getAdData() == null) {
                                    errType = Error.NO_AD;
                                } else {
                                    errType = Error.IMAGE_READ_FAILED;
                                }
                                listener.adFailed(errType);
                            } else {
                                listener.adFailed(Error.CANCELLED);
                            }
                        }
                    }
                }.execute();
    }

    public void cancel() {
        mCancelled = true;
        // cancel(false) does not interrupt a doInBackground that is already running; a finished
        // task is left alone.
        if (isTaskCancellable()) {
            mFetchTask.cancel(false);
        }
    }

    /**
     * False when getAdDataWithImage has never been called, because no task exists yet.
     */
    private boolean isTaskCancellable() {
        return (mFetchTask != null) && (mFetchTask.getStatus().equals(
                AsyncTask.Status.PENDING) || mFetchTask.getStatus().equals(
                AsyncTask.Status.RUNNING));
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Carries a decoded bitmap together with the sponsor text of the ad it came from.
     */
    public static class BitmapAndAttrib {
        private Bitmap bitmap;
        private String attrib;

        BitmapAndAttrib(Bitmap bitmap, String attrib) {
            this.bitmap = bitmap;
            this.attrib = attrib;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getAttrib() {
            return attrib;
        }
    }

    public static enum Error {
        NO_AD,
        IMAGE_READ_FAILED,
        CANCELLED
    }

    /**
     * Each call reads from the data store, so the value is never cached here.
     */
    public SplashAdData getAdData() {
        return getDataStore().getSplashNativeAdData();
    }

    /**
     * Both callbacks come from onPostExecute, so they run on the main thread.
     */
    public interface SplashNativeAdListener {
        void adSucceeded(BitmapAndAttrib bmpData);

        void adFailed(Error reason);
    }
}
