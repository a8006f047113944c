// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// a unit of database work run by the TransactionManager.
package com.raizlabs.android.dbflow.runtime.transaction;

import android.os.Handler;
import android.os.Looper;

public abstract class BaseTransaction<R> {

    private final TransactionListener<R> mListener;

    protected BaseTransaction(TransactionListener<R> listener) {
        mListener = listener;
    }

    /**
     * Does the work on the calling (background) thread.
     */
    public abstract R onExecute();

    /**
     * Runs the work, then posts the result to the listener on the main thread.
     */
    public final void run() {
        final R result = onExecute();
        if (mListener != null && mListener.hasResult(this, result)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onResultReceived(result);
                }
            });
        }
    }
}
