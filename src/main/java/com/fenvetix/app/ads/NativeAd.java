/*
 * Describes one native ad request: unit id, targeting tags, size, cache key and their string
 * forms.
 */
package com.fenvetix.app.ads;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

public interface NativeAd {
    String getAdUnitId();
    Map<String, String> getTags();
    com.google.android.gms.ads.AdSize getSize();
    String getCacheKey();
    String getSizeString();
    String getAdTagString();
}
