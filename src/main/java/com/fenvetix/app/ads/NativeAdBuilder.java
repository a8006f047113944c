/*
 * Fluent builder that collects an ad unit id, size, targeting tags and an optional cache key, then
 * produces a NativeAd or a NativeAdCall that ties that ad and a listener to the shared
 * NativeAdBroker. Each getInstance call returns a new builder, and every with method changes it
 * and returns it for chaining, so a later call replaces an earlier value for the same field or tag
 * name. The ad's cache key, either given or derived from the unit id, size and sorted tags, is
 * what the broker uses to share one request's result among callers.
 */
package com.fenvetix.app.ads;

import android.content.Context;

import com.fenvetix.app.utils.AdUtils;
import com.google.android.gms.ads.AdSize;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NativeAdBuilder {
    /**
     * Each built ad gets this map by reference, so tags added after build also show up in that
     * ad's tags and in any cache key it has not yet generated.
     */
    private Map<String,String> mTags = new HashMap<String,String>();
    private String mAdUnitId = "";
    private AdSize mSize;
    /**
     * Null means the ad derives its key from its other fields.
     */
    private String mCacheKey = null;
    private final Context mCtxt;

    private NativeAdBuilder(Context ctxt) {
        mCtxt = ctxt;
    }

    public static NativeAdBuilder getInstance(Context ctxt) {
        return new NativeAdBuilder(ctxt);
    }

    public NativeAdBuilder withSize(AdSize size) {
        mSize = size;
        return this;
    }

    public NativeAdBuilder withSize(int width, int height) {
        return withSize( new AdSize(width, height) );
    }

    public NativeAdBuilder withTag( String name, String val ) {
        mTags.put(name, val);
        return this;
    }

    public NativeAdBuilder withTags( Map<String,String> tags ) {
        mTags.putAll(tags);
        return this;
    }

    public NativeAdBuilder withDefaultTags() {
        // Because putAll is used, defaults replace tags of the same name set earlier, and tags set
        // afterwards replace the defaults.
        mTags.putAll( AdUtils.getDefaultAdTags( mCtxt ) );
        return this;
    }

    public NativeAdBuilder withAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public NativeAdBuilder withCacheKey(String key) {
        mCacheKey = key;
        return this;
    }


    public NativeAd build() {
        return new NativeAdImpl( mTags, mAdUnitId, mSize, mCacheKey  );
    }

    public NativeAdCall buildWithListener( NativeAdBrokerListener l ) {
        // Uses the broker singleton; no request is made until call is invoked on the result.
        return new NativeAdCallImpl( build(), l, NativeAdBroker.getInstance(mCtxt) );
    }


    private static class NativeAdCallImpl implements NativeAdCall {

        private final NativeAd mNativeAd;
        private final NativeAdBrokerListener mListener;
        private final NativeAdBroker mNativeAdBroker;

        private NativeAdCallImpl( NativeAd nad, NativeAdBrokerListener l, NativeAdBroker broker ) {
            mNativeAd = nad;
            mListener = l;
            mNativeAdBroker = broker;
        }

        public NativeAdCall call( boolean impressOnCacheMatch ) {
            // On a cache hit the broker hands back finished data at once or queues the listener,
            // and counts an impression when the flag is true; otherwise it starts a new cached
            // request.
            mNativeAdBroker.call(mNativeAd, mListener, impressOnCacheMatch);
            return this;
        }

        public NativeAdCall call() {
            mNativeAdBroker.call(mNativeAd, mListener, true);
            return this;
        }

        public NativeAdCall countImpression() {
            // The broker issues a new ad request with no listener attached.
            mNativeAdBroker.countImpression(mNativeAd);

            return this;
        }

        public NativeAd getNativeAd() {
            return mNativeAd;
        }

        public NativeAdBrokerListener getListener() {
            return mListener;
        }

        public void stopListening() {
            // Removes this listener from every key it waits on, while other listeners and cached
            // data stay in place.
            mNativeAdBroker.stopListening(mListener);
        }
    }

    private static class NativeAdImpl implements NativeAd {
        private final Map<String,String> mTags;
        private final String mAdUnitId;
        private final AdSize mSize;
        /**
         * Not final because the generated key is stored here the first time it is asked for.
         */
        private String mCacheKey;

        private NativeAdImpl( Map<String,String> tags, String adUnitId, AdSize adSize, String cacheKey ) {
            mTags = tags;
            mAdUnitId = adUnitId;
            mSize = adSize;
            mCacheKey = cacheKey;
        }

        @Override
        public String getAdUnitId() {
            return mAdUnitId;
        }

        @Override
        public Map<String, String> getTags() {
            return mTags;
        }

        @Override
        public AdSize getSize() {
            return mSize;
        }

        @Override
        public String getCacheKey() {
            return mCacheKey != null ? mCacheKey : generateCacheKey();
        }

        @Override
        public String getSizeString() {
            return adSizeToString(mSize);
        }

        @Override
        public String getAdTagString() {
            // Tags are joined with &, sorted and without ord; the string is empty when there are
            // no tags.
            return adTagsToString(mTags, "&");
        }

        private String generateCacheKey() {
            String key = "";

            if( mCacheKey != null ) {
                key = mCacheKey;
            }
            else {
                // For unit u, size 300x250 and tags {b=2, a=1, ord=9} this gives
                // u:300x250:a=1::b=2.
                key =  mAdUnitId + ":" +
                        adSizeToString( mSize ) + ":" +
                        adTagsToString( mTags, "::" );

                // Memoized, so the key stays fixed even if the shared tag map changes later.
                mCacheKey = key;

                key = mCacheKey;
            }

            return key;
        }

        private String adSizeToString(AdSize size) {
            // A null size renders as _x_, so the key keeps its three parts.
            return size == null ? "_x_" : Integer.toString( size.getWidth() ) + "x" + Integer.toString(size.getHeight());
        }

        private String adTagsToString(Map<String, String> tags, String del) {
            String kvString = "";

            if(tags!= null && !tags.isEmpty()) {
                List<String> l = new LinkedList<String>();

                for( Map.Entry<String,String> kv : tags.entrySet() ) {
                    // ord is left out of both the key and the tag string.
                    if( !"ord".equals( kv.getKey() ) )
                        l.add( kv.getKey() + "=" + kv.getValue() );
                }

                // Sorting the k=v strings makes the result independent of HashMap iteration order.
                Collections.sort(l);
                kvString = StringUtils.join(l, del);
            }

            return kvString;
        }
    }
}
