package com.fenvetix.app.ads;

/**
 * A prepared ad and listener that can be called again without rebuilding.
 */
public interface NativeAdCall {
    NativeAdCall call( boolean updateIfCacheMatch );
    NativeAdCall call();
    NativeAdCall countImpression();
    NativeAd getNativeAd();
    NativeAdBrokerListener getListener();
    void stopListening();
}
