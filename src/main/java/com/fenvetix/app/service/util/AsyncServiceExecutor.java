/*
 * Runs one service call on an AsyncTask and reports to a delegate: onStart first on the UI thread,
 * execute in the background, then onComplete with the result or onError with the kept exception.
 * An exception from onStart skips execute and surfaces through onError. Only the newest task is
 * tracked.
 */
package com.fenvetix.app.service.util;

import android.os.AsyncTask;

import com.fenvetix.app.service.BcService;

public class AsyncServiceExecutor {

    private ServiceTaskDelegate delegate;
    private BcService service;

    protected class ServiceTask extends AsyncTask<BcService, Void, Object> {

        Object resp;
        /**
         * Holds the failure from onStart or, if that passed, from execute; onPostExecute picks
         * onError whenever it is set.
         */
        Exception e;
        ServiceTaskDelegate delegate;

        public ServiceTask(ServiceTaskDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPreExecute() {
            if (delegate != null) {
                try {
                    delegate.onStart();
                } catch (Exception e) {
                    // preserve the exception until post execute
                    this.e = e;
                }
            }
        }

        @Override
        public Object doInBackground(BcService... param) {
            if (this.e != null) {
                return null;
            } else {
                try {
                    resp = param[0].execute();
                } catch (Exception e) {
                    // preserve the exception until post execute
                    this.e = e;
                }
                return resp;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            if (delegate != null) {
                if (e == null) {
                    delegate.onComplete(result);
                } else {
                    delegate.onError(e);
                }
            }
        }

    }

    public AsyncServiceExecutor(BcService service, ServiceTaskDelegate delegate) {
        this.delegate = delegate;
        this.service = service;
    }

    private ServiceTask task;

    public void executeAsync() {
        // A new ServiceTask is needed for each call because an AsyncTask instance can be executed
        // only once; any previous task keeps running but is no longer tracked.
        task = new ServiceTask(delegate);
        task.execute(service);
    }

    /**
     * Stops the newest task; its delegate then gets neither onComplete nor onError.
     */
    public void cancel() {
        if (task != null) {
            // Passing true also interrupts the worker thread if the call is already running.
            task.cancel(true);
        }
    }

    public boolean isRunning() {
        // All three status checks return false until executeAsync has been called once.
        return (task != null && task.getStatus() == AsyncTask.Status.RUNNING);
    }

    public boolean isPending() {
        return (task != null && task.getStatus() == AsyncTask.Status.PENDING);
    }

    public boolean isFinished() {
        return (task != null && task.getStatus() == AsyncTask.Status.FINISHED);
    }

    public interface ServiceTaskDelegate {

        void onStart() throws Exception; // callback when a service starts

        void onComplete(Object result); // callback when a service completes

        void onError(Exception e); // callback when a service exception occurs

    }

}
