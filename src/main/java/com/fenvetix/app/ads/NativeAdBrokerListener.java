/*
 * Callbacks the broker uses to report a failed or completed request.
 */
package com.fenvetix.app.ads;

public interface NativeAdBrokerListener {
    void adFailed(NativeAd na, NativeAdBroker.Error e);
    void adSucceededWithData(NativeAd na, NativeAdBroker.NativeAdData nad);
}
