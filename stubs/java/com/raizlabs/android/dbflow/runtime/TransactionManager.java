// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// runs database transactions one after another on a background thread.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionManager {

    private static TransactionManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized TransactionManager getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionManager();
        }
        return sInstance;
    }

    /**
     * Queues the transaction; its result is handed to its listener on the main thread.
     */
    public void addTransaction(final BaseTransaction<?> transaction) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                transaction.run();
            }
        });
    }
}
