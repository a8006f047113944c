// Stand-in for the Google IMA SDK v3 (com.google.ads.interactivemedia.v3), which no package
// registry serves: makes the IMA value objects.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {

    private static final ImaSdkFactory sInstance = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return sInstance;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
