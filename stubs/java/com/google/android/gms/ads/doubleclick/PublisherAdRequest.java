// Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which no
// package registry serves: an ad request with its network extras.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {

    private final List<NetworkExtras> mNetworkExtras;

    private PublisherAdRequest(List<NetworkExtras> networkExtras) {
        mNetworkExtras = networkExtras;
    }

    public static final class Builder {

        private final List<NetworkExtras> mNetworkExtras = new ArrayList<>();

        public Builder addNetworkExtras(NetworkExtras extras) {
            mNetworkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<>(mNetworkExtras));
        }
    }
}
