package com.fenvetix.app.ads;

import android.content.Context;
import android.util.Log;

import com.fenvetix.app.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide broker that loads native ads, caches their data by cache key and sends each result
 * to every listener waiting on that key.
 */
public class NativeAdBroker implements NativeAdBrokerListener {
    private static NativeAdBroker instance;
    /**
     * Static, so cached data and listeners outlive the first context the broker was made with.
     */
    private static Map<String,NativeAdData> adDataCache = new HashMap<String, NativeAdData>();
    private static Map<String, Set<NativeAdBrokerListener>> adBrokerListeners = new HashMap<String, Set<NativeAdBrokerListener>>();

    private Context mCtxt;

    /**
     * Gathers app event name and value pairs from one ad load until a "complete" event arrives.
     */
    public static class NativeAdData extends AdListener implements AppEventListener {
        private Map<String, String> adData = new HashMap<String, String>(10);
        private NativeAdBrokerListener mBrokerListener;
        private boolean mIsComplete = false;
        private NativeAd mNativeAd;

        private NativeAdData(NativeAd na) {
            mNativeAd = na;
        }

        private void setBrokerListener(NativeAdBrokerListener l) {
            mBrokerListener = l;
        }

        @Override
        public void onAppEvent(String name, String data) {
            // Only "complete" finishes the data; it is never stored as a key, and a repeat of it
            // notifies again.
            if (!name.equals("complete")) {
                adData.put(name, data);
            } else {
                mIsComplete = true;
            }

            if (mBrokerListener != null && isComplete()) {
                mBrokerListener.adSucceededWithData(mNativeAd, this);
            }
        }

        public String get(String name) {
            // A missing value comes back as an empty string, never null.
            return adData.get(name) == null ? "" : adData.get(name);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (mBrokerListener != null) {
                if (AdRequest.ERROR_CODE_NO_FILL == i) {
                    mBrokerListener.adFailed(mNativeAd, Error.NO_FILL);
                }
                else {
                    // TODO:  Some error handling
                    mBrokerListener.adFailed(mNativeAd, Error.INTERNAL);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d("OK", "received ad");
        }

        private boolean isComplete() {
            return mIsComplete;
        }
    }


    public static enum Error {
        INTERNAL("Internal error"),
        NO_FILL("No fill");

        private String mMessage;

        private Error(String msg) {
            mMessage = msg;
        }

        @Override
        public String toString() {
            return mMessage;
        }
    }

    ;

    private NativeAdBroker(Context c) {
        mCtxt = c != null ? c.getApplicationContext() : null;
    }

    /**
     * Not synchronized, and the application context of the first context passed is kept for the
     * life of the process.
     */
    public static NativeAdBroker getInstance(Context c) {
        if (instance == null) {
            instance = new NativeAdBroker(c);
        }

        return instance;
    }

    public void call(NativeAd na) {
        call(na, null, true);
    }

    public void call(NativeAd na, NativeAdBrokerListener l) {
        call(na, l, true);
    }

    /**
     * A cache hit returns at once if the data is complete, or else queues the listener for the
     * load still running; no second load is made.
     */
    public void call(NativeAd na, NativeAdBrokerListener l, boolean impressOnReturn) {
        String key = na.getCacheKey();

        if (key != null) {
            NativeAdData cachedData = adDataCache.get(key);

            if (cachedData != null) {

                if (cachedData.isComplete() && l != null) {
                    l.adSucceededWithData(na, adDataCache.get(key));
                } else if (l != null) {
                    addListener(na, l);
                }

                // On a cache hit the impression is counted by a separate load with no listener.
                if (impressOnReturn) countImpression(na);

                return;
            }
        }

        // Every miss, including a null key, passes true, so the data is cached.
        doCall(na, l, true);
    }

    private void addListener(NativeAd na, NativeAdBrokerListener l) {
        Set<NativeAdBrokerListener> listenerSet = adBrokerListeners.get(na.getCacheKey());

        if (listenerSet == null) {
            listenerSet = new HashSet<NativeAdBrokerListener>();
            adBrokerListeners.put(na.getCacheKey(), listenerSet);
        }

        listenerSet.add(l);
    }

    /**
     * A plain load whose result is never listened for.
     */
    public void countImpression(NativeAd na) {
        loadAd(na, null);
    }

    private void doCall(NativeAd na, NativeAdBrokerListener l, boolean cache) {
        // construct adData obj
        NativeAdData nad = new NativeAdData(na);
        // The broker, not the caller, is the data's listener, so one result fans out to all queued
        // listeners.
        nad.setBrokerListener(this);

        // The broker listens on the ad data and, on success or failure, updates all
        // the listeners with the result.  The ad data is cached if cache is true.
        if (cache) {
            // Cached before the load starts so calls made meanwhile find it and wait on it.
            adDataCache.put(na.getCacheKey(), nad);
        }

        // register the caller's listener, if there is one
        if (l != null) addListener(na, l);

        // request ad
        loadAd(na, nad);
    }

    private void loadAd(NativeAd na, NativeAdData nad) {
        PublisherAdRequest adRequest = AdUtils.getAdRequest(na.getTags());
        // A new view is made for every load and kept by nothing here.
        PublisherAdView currentBanner = getAdView(na);

        if (nad != null) {
            currentBanner.setAppEventListener(nad);
            currentBanner.setAdListener(nad);
        }

        currentBanner.loadAd(adRequest);
    }

    public void stopListening(NativeAdBrokerListener l) {
        if (l != null) {
            // iterate over all the listener sets and remove listener l from any that have it.
            List<String> keysToRemoveHack = new ArrayList<String>();

            for (Map.Entry<String, Set<NativeAdBrokerListener>> kv : adBrokerListeners.entrySet()) {
                Set<NativeAdBrokerListener> kvListnerSet = kv.getValue();

                if (kvListnerSet.contains(l)) {
                    kvListnerSet.remove(l);
                    // the map can't be modified while iterating, so collect the keys
                    // whose sets are now empty
                    if (kvListnerSet.isEmpty()) {
                        keysToRemoveHack.add(kv.getKey());
                    }
                }
            }

            // remove the collected keys
            for (String k : keysToRemoveHack) {
                adBrokerListeners.remove(k);
            }
        }
    }

    protected Map<String, String> getDefaultAdTags() {
        return AdUtils.getDefaultAdTags(mCtxt);
    }

    protected Context getContext() {
        return mCtxt;
    }

    private PublisherAdView getAdView(NativeAd na) {
        PublisherAdView av = new PublisherAdView(mCtxt);
        av.setAdSizes(na.getSize());
        av.setAdUnitId(na.getAdUnitId());
        return av;
    }

    protected String getString(int id) {
        return mCtxt != null ? mCtxt.getResources().getString(id) : null;
    }

    @Override
    public void adFailed(NativeAd na, NativeAdBroker.Error error) {
        String key = na.getCacheKey();
        // purge the cached data, since the spot was not filled
        adDataCache.remove(key);
        // now notify ALL the listeners of ad data
        Set<NativeAdBrokerListener> nadListeners = adBrokerListeners.get(key);
        if (nadListeners != null) {
            for (NativeAdBrokerListener l : nadListeners) {
                l.adFailed(na, error);
            }
        }

        // the listeners have been notified; drop them
        adBrokerListeners.remove(key);
    }

    @Override
    public void adSucceededWithData(NativeAd na, NativeAdData nad) {
        // nad data is ready for retrieval for the original caller and maintained in the cache.
        // now notify ALL the listeners of ad data
        String key = na.getCacheKey();
        // Listeners are dropped once told, so each is notified at most once per load; the data
        // stays cached.
        Set<NativeAdBrokerListener> nadListeners = adBrokerListeners.get(key);
        if (nadListeners != null) {
            for (NativeAdBrokerListener l : nadListeners) {
                l.adSucceededWithData(na, nad);
            }
        }
        // the listeners have been notified; drop them
        adBrokerListeners.remove(key);
    }
}
