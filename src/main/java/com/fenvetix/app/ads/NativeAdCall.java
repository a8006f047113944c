package com.fenvetix.app.ads;

/**
 * A prepared ad and listener that can be called again without rebuilding.
 */
public interface NativeAdCall {
    NativeAdCall call( boolean impressOnCacheMatch );
    NativeAdCall call();
    NativeAdCall countImpression();
    NativeAd getNativeAd();
    NativeAdBrokerListener getListener();
    void stopListening();
}
