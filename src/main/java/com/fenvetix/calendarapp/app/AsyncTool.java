package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs work off the main thread for an activity. The result is handed back on the main thread
 * only while the activity is still open, and only when the work did not throw.
 */
public class AsyncTool {

    private static final String TAG = "AsyncTool";

    private final Activity mActivity;

    public AsyncTool(Activity activity) {
        mActivity = activity;
    }

    private boolean isActivityGone() {
        return mActivity.isFinishing();
    }

    /**
     * exceptionalLabor runs in the background; onPostExecute then runs on the main thread. If the
     * labor throws, the exception is logged and onPostExecute is skipped.
     */
    public static abstract class SimpleTask {

        private final AsyncTool mTool;

        public SimpleTask(AsyncTool tool) {
            mTool = tool;
        }

        public abstract void exceptionalLabor() throws Exception;

        public void onPostExecute(Void result) {
        }

        public void execute() {
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        exceptionalLabor();
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception error) {
                    if (error != null) {
                        Log.e(TAG, "Background work failed", error);
                    } else if (!mTool.isActivityGone()) {
                        SimpleTask.this.onPostExecute(null);
                    }
                }
            }.execute();
        }
    }
}
