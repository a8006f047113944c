// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves:
// the callbacks of a transaction.
package com.raizlabs.android.dbflow.runtime.transaction;

public interface TransactionListener<R> {

    /**
     * Called on the main thread with the result, when hasResult says so.
     */
    void onResultReceived(R result);

    /**
     * Never called in these stubs; DBFlow skips the transaction when this returns false.
     */
    boolean onReady(BaseTransaction<R> transaction);

    /**
     * @return True when the result should go to onResultReceived.
     */
    boolean hasResult(BaseTransaction<R> transaction, R result);
}
