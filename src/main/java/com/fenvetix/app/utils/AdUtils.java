package com.fenvetix.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.widget.TextViewWithFont;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdUtils {
    public final static String LOGTAG = AdUtils.class.getName();
    /**
     * The bracketed fields are placeholders that are left unfilled here.
     */
    public static final String videoBaseUrl = "http://pubads.g.doubleclick.net/gampad/ads?&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";

    public enum AdUnit {

        /**
         * An empty id leaves the path without a unit segment, e.g. "/123/app/android".
         */
        DEFAULT(""),
        SPLASH_AD("/welcome"),
        BUMPIE("/bumpie"),
        BIRTH_PREFERENCE("/birth-pref"),
        FEEDING("/feeding-tool"),
        SLEEP("/sleep-tool"),
        INTERSTITIAL("/interstitial"),
        VIDEO("/video"),
        MEMORY("/memories/android");


        public final String unitId;

        private AdUnit(String unitId) {
            this.unitId = unitId;
        }

        public String getSecondLevelString() {
            return unitId;
        }
    }

    /**
     * Returns the current time in millis, used as the 'ord' ad tag.
     */
    public static String getOrdValue() {
        // Two calls within the same millisecond return the same value.
        return String.valueOf(new Date().getTime());
    }


    /**
     * Builds the ad unit id path for the BC app using the default ad unit.
     * <p/>
     * This method will throw a RuntimeException if the proper values are not added to the strings.xml
     */
    public static String getAdUnitId(Context context) {
        return getAdUnitId(context, AdUnit.DEFAULT);
    }

    /**
     * Builds the ad unit ide path for the BC app, the path will have the second level location with the path and passed adUnit added
     * <p/>
     * This method will throw a RuntimeException if the proper values are not added to the strings.xml
     */
    public static String getAdUnitId(Context context, AdUnit adUnit) {
        // Unit ids carry their own leading slash, so none sits between the second and third
        // fields: network "123", first level "app", SPLASH_AD and platform "android" give
        // "/123/app/welcome/android".
        return String.format("/%s/%s%s/%s",
                getDfpNetworkCode(context),
                getDfpFirstLevelAdUnit(context),
                adUnit.getSecondLevelString(),
                getDfpPlatformAdUnit(context));
    }

    public static String getDfpNetworkCode(Context context) {
        return context.getResources().getString(R.string.dfp_network_code);
    }

    public static String getDfpFirstLevelAdUnit(Context context) {
        return context.getResources().getString(R.string.dfp_first_level_ad_unit);
    }

    /**
     * The platform segment is read from the dfp_second_level_ad_unit resource.
     */
    public static String getDfpPlatformAdUnit(Context context) {
        return context.getResources().getString(R.string.dfp_second_level_ad_unit);
    }

    public static Map<String, String> getDefaultAdTags(Context context) {
        BaseDatastore datastore = BaseDatastore.getInstance(context);
        Map<String, String> adTags = new HashMap<String, String>();

        //pass env=test when test ads are enabled.
        if (datastore.getTestAdsEnabled()) {
            adTags.put("env", "test");
        }

        //if the ord is not set then set it to the value for this ad request.
        if (!adTags.containsKey("ord")) {
            // Milliseconds since the epoch, so each call yields a new ord for its request.
            adTags.put("ord", getOrdValue());
        }

        return adTags;
    }


    /**
     * Wraps the tags as AdMobExtras so they travel with the request as network extras.
     */
    public static AdMobExtras getAdExtras(Map<String, String> adTags) {
        Bundle extras = new Bundle();
        // Every tag becomes a string extra under the same key, and an empty map gives an empty
        // bundle.
        for (Map.Entry<String, String> entry : adTags.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }


        return new AdMobExtras(extras);
    }

    public static PublisherAdRequest getAdRequest(Map<String, String> adTags) {
        return new PublisherAdRequest.Builder()
                .addNetworkExtras(getAdExtras(adTags))
                .build();
    }


    /**
     * Adds an "advertisement" text label to the passed in container. Width will be set to match parent and height
     * to wrap content.
     */
    public static void addAdTextToContainer(Context context, ViewGroup container) {

        TextView advertisementText = new TextView(context);
        advertisementText.setGravity(Gravity.CENTER_HORIZONTAL);
        advertisementText.setText(R.string.advertisement);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        advertisementText.setLayoutParams(params);
        // Padding is in raw pixels, while setTextSize below takes scaled pixels.
        advertisementText.setPadding(0, 15, 0, 15);
        advertisementText.setTextColor(Color.parseColor("#656565"));
        advertisementText.setTypeface(TextViewWithFont.getStaticTypeFace(context, "Arial.ttf"));
        advertisementText.setTextSize(12);

        // The label is appended, so it appears after any views already in the container.
        container.addView(advertisementText);
    }

    /**
     * Pass the errorReason from the ad being displayed and returns a string representation.
     */
    public static String decodeError(int errorReason) {
        // Any code not listed below returns the empty string.
        String description = "";
        switch (errorReason) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                description = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                description = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                description = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                description = "no fill";
                break;
        }

        return description;
    }
}
