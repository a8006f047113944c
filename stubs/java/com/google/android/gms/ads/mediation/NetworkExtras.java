// Stand-in for Google Play services ads (com.google.android.gms.ads), which no package registry
// serves: extra parameters of an ad request for one ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
