// Stand-in for the Google IMA SDK v3 (com.google.ads.interactivemedia.v3), which no package
// registry serves: a request for the ads of one ad tag URL. Nothing sends it here.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    private String mAdTagUrl;

    private AdDisplayContainer mAdDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        mAdDisplayContainer = adDisplayContainer;
    }
}
