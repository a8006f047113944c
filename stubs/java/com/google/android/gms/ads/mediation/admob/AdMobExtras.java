// Stand-in for Google Play services ads (com.google.android.gms.ads), which no package registry
// serves: key/value extras (the ad tags) of an ad request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }
}
