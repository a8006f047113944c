// Stand-in for Google Play services common.api, which no package registry serves: a result that
// is handed to its callback on the main thread once it is ready.
package com.google.android.gms.common.api;

public interface PendingResult<R> {

    void setResultCallback(ResultCallback<R> callback);
}
