/*
 * Builds preconfigured NativeAdBuilder instances for each ad placement, plus wrappers that call
 * either build() for a NativeAd or buildWithListener for a NativeAdCall. Every builder starts from
 * NativeAdBuilder.getInstance with default tags, then sets a slot size and an ad unit id from
 * AdUtils. Footer and main slots use 300x125 and header slots 88x31, while the splash, calendar,
 * checklist and video slots set their own sizes and some add tags. The methods share no state, and
 * all configuration passes through the fluent builder chain.
 */
package com.fenvetix.app.ads;

import android.content.Context;

import com.fenvetix.app.utils.AdUtils;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.common.Day;

import java.util.Map;

public class NativeAdFactory {

    public static NativeAd newMemoryAd(Context ctx) {
        return newMemoryNativeAdBuilder(ctx).build();
    }

    public static NativeAdCall newMemoryAd(Context ctx, NativeAdBrokerListener listener) {
        return newMemoryNativeAdBuilder(ctx).buildWithListener(listener);
    }

    /**
     * Memory slot: 300x125 with the MEMORY ad unit. The two newMemoryAd overloads differ only in
     * whether a listener receives the result through a NativeAdCall.
     */
    public static NativeAdBuilder newMemoryNativeAdBuilder(Context ctx) {
        return NativeAdBuilder.getInstance(ctx)
                .withDefaultTags()
                .withSize(300, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctx, AdUtils.AdUnit.MEMORY));
    }

    /**
     * Header variant of the memory slot, with the same ad unit as newMemoryNativeAdBuilder and
     * only the 88x31 size changed.
     */
    public static NativeAdBuilder newMemoryHeaderNativeAdBuilder(Context ctx) {
        return NativeAdBuilder.getInstance(ctx)
                .withDefaultTags()
                .withSize(88, 31)
                .withAdUnitId(AdUtils.getAdUnitId(ctx, AdUtils.AdUnit.MEMORY));
    }

    public static NativeAd newBumpieAd(Context ctxt) {
        return newBumpieNativeAdBuilder(ctxt).build();
    }

    public static NativeAdCall newBumpieAd(Context ctxt, NativeAdBrokerListener listener) {
        return newBumpieNativeAdBuilder(ctxt).buildWithListener(listener);
    }

    public static NativeAdBuilder newBumpieNativeAdBuilder(Context ctxt) {
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(300, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.BUMPIE));
    }

    public static NativeAdBuilder newBumpieHeaderNativeAdBuilder(Context ctxt) {
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(88, 31)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.BUMPIE));
    }

    public static NativeAd newFeedingToolFooterAd(Context ctxt) {
        return newFeedingToolFooterAdBuilder(ctxt).build();
    }

    public static NativeAdCall newFeedingToolFooterAd(Context ctxt, NativeAdBrokerListener listener) {
        return newFeedingToolFooterAdBuilder(ctxt).buildWithListener(listener);
    }

    public static NativeAdBuilder newFeedingToolFooterAdBuilder(Context ctxt) {
        // Switches to the application context before both the builder lookup and the ad unit
        // lookup, so neither receives the caller's own context. The feeding, sleep and birth
        // preference builders do this, while the others pass ctxt through unchanged. A null ctxt
        // throws NullPointerException here.
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(300, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.FEEDING));
    }

    public static NativeAdBuilder newFeedingToolHeaderAdBuilder(Context ctxt) {
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(88, 31)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.FEEDING));
    }

    public static NativeAd newSleepToolFooterAd(Context ctxt) {
        return newSleepToolFooterAdBuilder(ctxt).build();
    }

    public static NativeAdCall newSleepToolFooterAd(Context ctxt, NativeAdBrokerListener listener) {
        return newSleepToolFooterAdBuilder(ctxt).buildWithListener(listener);
    }

    public static NativeAdBuilder newSleepToolFooterAdBuilder(Context ctxt) {
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(300, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.SLEEP));
    }

    public static NativeAdBuilder newSleepToolHeaderAdBuilder(Context ctxt) {
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(88, 31)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.SLEEP));
    }

    public static NativeAd newSplashAd(Context ctxt) {
        return newSplashAdBuilder(ctxt).build();
    }

    public static NativeAdCall newSplashAd(Context ctxt, NativeAdBrokerListener listener) {
        return newSplashAdBuilder(ctxt).buildWithListener(listener);
    }

    /**
     * The only slot tagged pos=welcome and the only one sized 320x125.
     */
    public static NativeAdBuilder newSplashAdBuilder(Context ctxt) {
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withTag("pos", "welcome")
                .withSize(320, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.SPLASH_AD));
    }

    public static NativeAd newCalendarAd(Context ctxt, Day day) {
        return newCalendarAdBuilder(ctxt, day).build();
    }

    public static NativeAdCall newCalendarAd(Context ctxt, Day day, NativeAdBrokerListener listener) {
        return newCalendarAdBuilder(ctxt, day).buildWithListener(listener);
    }

    public static NativeAdBuilder newCalendarAdBuilder(Context ctxt, Day day) {
        // Calendar and checklist slots call AdUtils.getAdUnitId without an AdUnit, unlike the
        // other placements, and tag pos with their screen name.
        NativeAdBuilder b = NativeAdBuilder.getInstance(ctxt).withDefaultTags()
                .withTag("pos", "nativecalendar").withSize(320, 110).withAdUnitId(AdUtils.getAdUnitId(ctxt));
        // Read before the day check, so the prefix resource is looked up even when day is null.
        String stagePrefix = ctxt.getString(R.string.bcstage_ad_prefix);
        // The bcweek tag is added only for a non-null day with a positive stage id; for stage id
        // 12 its value is the prefix followed by 12. A null day or a stage id of 0 or below leaves
        // only the defaults and the pos tag.
        if(day != null && day.getStageId() > 0 && stagePrefix != null) {
            b.withTag("bcweek", String.format("%s%d", stagePrefix, day.getStageId()));
        }
        return b;
    }

    public static NativeAdBuilder newChecklistAdBuilder(Context ctxt) {
        return NativeAdBuilder.getInstance(ctxt).withDefaultTags()
                .withTag("pos", "nativechecklist").withSize(320, 110).withAdUnitId(AdUtils.getAdUnitId(ctxt));
    }

    public static NativeAd videoPreRollAd(Context ctxt, Map<String, String> tags) {
        return videoPreRollAdBuilder(ctxt, tags).build();
    }

    public static NativeAdBuilder videoPreRollAdBuilder(Context ctxt, Map<String, String> tags) {
        // Video pre-roll uses 480x360 and the VIDEO ad unit, and caller tags are applied last,
        // after the defaults and size.
        NativeAdBuilder b = NativeAdBuilder.getInstance(ctxt).withDefaultTags().withSize(480, 360)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.VIDEO));
        // A null map is skipped, leaving only the default tags.
        if(tags != null) {
            b.withTags(tags);
        }
        return b;
    }

    /**
     * Shares the BIRTH_PREFERENCE ad unit with the footer builder and resolves it against the
     * application context. Neither has build() wrappers, so callers build them directly.
     */
    public static NativeAdBuilder newBirthPreferenceAdHeaderBuilder(Context ctxt) {
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(88, 31)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.BIRTH_PREFERENCE));
    }

    public static NativeAdBuilder newBirthPreferenceAdFooterBuilder(Context ctxt) {
        ctxt = ctxt.getApplicationContext();
        return NativeAdBuilder.getInstance(ctxt)
                .withDefaultTags()
                .withSize(300, 125)
                .withAdUnitId(AdUtils.getAdUnitId(ctxt, AdUtils.AdUnit.BIRTH_PREFERENCE));
    }
}
