/*
 * Fans each tracking call out to the analytics libraries the app uses: Adobe Mobile (Omniture)
 * states and actions, Flurry events, comScore foreground marks and Facebook app events. The single
 * instance is set up by initializeTracking, which must run before any track call because the
 * Facebook logger, the Flurry key, the application, the app name and the app version are only set
 * there. Every Omniture and Flurry call starts from a fresh map of default context data (member
 * state, locale, content language, reference date and stage) and then merges the caller's values
 * into it. The member id and the formatted reference date are cached in fields until reset clears
 * them.
 */
package com.fenvetix.calendarapp.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.StageLabel;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.R;
import com.comscore.analytics.comScore;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Track Omniture and Flurry events and page views.
 */
public final class TrackingHelper {

    /**
     * Page views and events both end up in FlurryAgent.onEvent, so these prefixes keep them apart
     * in one name space: a page "Home" is sent as "PageView | Home" and an event "Home" as "Event
     * | Home".
     */
    private static final String FLURRY_EVENT_PREFIX = "Event | ";
    private static final String FLURRY_PAGEVIEW_PREFIX = "PageView | ";

    /**
     * Read from the omniture_channel string resource in initializeTracking; until then it is
     * empty, so any Omniture name built earlier would start with " | ".
     */
    public static String mAppName = "";

    /**
     * The Omniture channel, which callers of trackOmniturePage put in front of their page names.
     * Same value as mAppName.
     */
    public static String omnitureChannel = "";

    /**
     * Source of resources, locale, version name and reference date; it is null until
     * initializeTracking runs.
     */
    private BaseApplication mBaseApplication;
    private String mAppversion;
    private Hashtable<String, Object> mDefaultContextData;
    /**
     * Chosen once by initializeFlurry and passed to FlurryAgent.onStartSession; it is still null
     * if a session starts before initialization.
     */
    private String flurryApiKey;

    /**
     * Lazy caches for getMemberUid and getRefDateStr. They stay null while no member or reference
     * date exists, so the lookup is retried on each call, and reset clears them after a change.
     */
    private String mBcMemberUid;
    private String mRefDateStr;

    /**
     * Created by initializeFacebook and dereferenced by trackFacebookEvent, so that call requires
     * initializeTracking to have run.
     */
    private AppEventsLogger logger;

    /**
     * Eagerly created singleton; getInstance returns this object, whose fields stay unset until
     * initializeTracking is called on it.
     */
    private static final TrackingHelper OMNITURE_INSTANCE = new TrackingHelper();

    private TrackingHelper() {
    }

    public void initializeTracking(Application app) {
        // Stored first because initializeFacebook reads mBaseApplication; the cast throws
        // ClassCastException unless the Application is a BaseApplication.
        this.mBaseApplication = (BaseApplication) app;

        initializeOmniture(app);
        initializeFlurry(app);
        initializeComScore(app);
        initializeFacebook(app);

        // Set after the library initializers, none of which reads it. Every later Omniture page
        // and event name is this channel plus " | " plus the caller's name.
        TrackingHelper.mAppName = mBaseApplication.getResources().getString(R.string.omniture_channel);
        TrackingHelper.omnitureChannel = TrackingHelper.mAppName;
        mAppversion = mBaseApplication.getVersionName();
        mDefaultContextData = new Hashtable<String, Object>();
    }

    public static TrackingHelper getInstance() {
        return OMNITURE_INSTANCE;
    }

    /**
     * Returns the signed-in member's uid as a decimal string, or null when the datastore returns
     * no member; a found uid is kept until reset.
     */
    private String getMemberUid() {
        if (mBcMemberUid == null) {
            BaseDatastore b = BaseDatastore.getInstance(mBaseApplication);
            Member m = b.getMember(true);
            if (m != null) {
                mBcMemberUid = Long.toString(m.getUid());
            }
        }
        return mBcMemberUid;
    }

    private DateTime getRefDate() {
        return mBaseApplication.getRefDate();
    }

    /**
     * Formats the reference date as eight digits, year then month then day; it returns null while
     * no reference date exists.
     */
    private String getRefDateStr() {
        if (mRefDateStr == null) {
            DateTime refDate = getRefDate();
            if (refDate != null) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
                mRefDateStr = formatter.print(refDate);
            }
        }
        return mRefDateStr;
    }

    private String getOmnitureVisitorId(Application app) {
        BaseDatastore ad = BaseDatastore.getInstance(app);
        String id = ad.getVisitorId();
        if (id == null) {
            id = UUID.randomUUID().toString();
            ad.persistVisitorId(id);
        }
        return id;
    }

    /**
     * Call after the member or the reference date changes; otherwise later context data would
     * still carry the cached uid and date string.
     */
    public void reset() {
        mBcMemberUid = null;
        mRefDateStr = null;
    }

    /**
     * Configures comScore entirely from string resources; comscoreEnterForeground and
     * comscoreExitForeground then report app visibility.
     */
    void initializeComScore(Application app) {
        comScore.setAppContext(app.getApplicationContext());
        // to identify the application
        comScore.setAppName(app.getString(R.string.comscore_app_name));
        comScore.setPublisherSecret(app.getResources().getString(R.string.comscore_publisher_secret));
        comScore.setCustomerC2(app.getResources().getString(R.string.comscore_account_id));
    }

    void initializeOmniture(Application app) {
        Config.setContext(app);
    }

    /**
     * Sends one page name to both libraries: Omniture gets the channel prefix, Flurry gets the
     * "PageView | " prefix, and both receive only the default context data.
     */
    public void trackPageView(String pageName) {
        trackOmniturePageView(pageName);
        trackFlurryPageView(pageName, null);
    }

    /**
     * Pair with trackOmniturePause; Adobe Mobile lifecycle collection runs from this call until
     * the pause call.
     */
    public void trackOmnitureResume() {
        Config.collectLifecycleData();
    }

    public void trackOmniturePause() {
        Config.pauseCollectingLifecycleData();
    }

    public void trackOmniturePageView(final String pageName) {
        trackOmniturePageView(pageName, null);
    }

    /**
     * Null or empty page names send nothing. The size check runs after each put, so at least one
     * extra entry is always added. With 7 default entries and 3 extras, the first two bring the
     * size to 9 and the third is dropped, and Hashtable iteration order decides which one that is.
     */
    public void trackOmniturePageView(final String pageName, final Hashtable<String, Object> ctxtData) {
        if ((null != pageName) && (pageName.length() > 0)) {
            Hashtable<String, Object> allContextData = getDefaultOmnitureContextData();
            if (ctxtData != null) {
                // stop adding extra data once the context holds 9 entries
                for (Map.Entry<String, Object> cd : ctxtData.entrySet()) {
                    allContextData.put(cd.getKey(), cd.getValue());
                    if (allContextData.size() >= 9) {
                        break;
                    }
                }
            }

            // With channel "Cal" and page "Home" the state is "Cal | Home". It is written under
            // pageName after the extras, so it overrides any caller value for that key.
            String omniturePageName = mAppName + " | " + pageName;
            allContextData.put(OmnitureContextDataKeys.PAGENAME.value(), omniturePageName);
            Analytics.trackState(omniturePageName, allContextData);
        }
    }

    /**
     * The older page call. The page name already carries the channel ("<channel> | Page"); the
     * variables are Omniture props, eVars and events. A null page name sends the variables as an
     * interaction of the app rather than a page view.
     */
    public void trackOmniturePage(final String pageName, final Hashtable<String, String> vars) {
        // vars are copied over the defaults, so a var using a default key such as appVersion
        // replaces it; Hashtable.putAll throws NullPointerException on a null key or value.
        Hashtable<String, Object> allContextData = getDefaultOmnitureContextData();
        if (vars != null) {
            allContextData.putAll(vars);
        }
        if (pageName != null) {
            allContextData.put(OmnitureContextDataKeys.PAGENAME.value(), pageName);
            Analytics.trackState(pageName, allContextData);
        } else {
            // With no page name, the action is named after the channel alone rather than "channel
            // | name".
            Analytics.trackAction(mAppName, allContextData);
        }
    }

    /**
     * @param eventName   Name of the tracked event.
     * @param trackingClz a page name String, or an object whose class is annotated with @TrackPageView. If null, the event name is used as the page name.
     */
    public void trackOmnitureEvent(final String eventName, final Object trackingClz) {
        this.trackOmnitureEvent(eventName, null, trackingClz);
    }

    public void trackOmnitureEvent(final String eventName, final Hashtable<String, Object> ctxtData, final Object trackingClz) {
        if ((null != eventName) && (eventName.length() > 0)) {
            String realPageName;
            if (trackingClz == null) {
                realPageName = eventName;
            } else if (trackingClz instanceof String) {
                realPageName = (String) trackingClz;
            } else {
                TrackPageView annotation = trackingClz.getClass().getAnnotation(TrackPageView.class);
                if (annotation == null) {
                    realPageName = eventName;
                } else {
                    realPageName = AutoTrackHelper.getOmniturePageName(annotation, trackingClz);
                    if (TextUtils.isEmpty(realPageName)) {
                        realPageName = eventName;
                    }
                }
            }

            Hashtable<String, Object> allContextData = getDefaultOmnitureContextData();
            if (ctxtData != null) {
                for (Map.Entry<String, Object> cd : ctxtData.entrySet()) {
                    allContextData.put(cd.getKey(), cd.getValue());
                }
            }

            String omniturePageName = mAppName + " | " + realPageName;
            allContextData.put(OmnitureContextDataKeys.EVENTPAGENAME.value(), omniturePageName);

            String omnitureEventName = mAppName + " | " + eventName;
            allContextData.put(OmnitureContextDataKeys.EVENTNAME.value(), omnitureEventName);
            Analytics.trackAction(omnitureEventName, allContextData);
        }
    }

    /**
     * Builds a new map on each call, so callers may add to it. A member uid marks the user
     * "recognized"; without one only "unrecognized" is set. The stage is computed from the current
     * reference date on each call, while babyDate comes from the cached string.
     */
    private Map<String, String> getDefaultContextData() {
        Map<String, String> defaultCtxtData = new HashMap<String, String>();

        String mid = getMemberUid();
        if (mid != null) {
            defaultCtxtData.put(OmnitureContextDataKeys.BC_MEMBER_ID.value(), mid);
            defaultCtxtData.put(OmnitureContextDataKeys.BC_USER_STATE.value(), "recognized");
        } else {
            defaultCtxtData.put(OmnitureContextDataKeys.BC_USER_STATE.value(), "unrecognized");
        }

        Locale l = mBaseApplication.getLocaleUtils().getAppLocale();
        // Locale en/GB gives "en_GB"; a locale with no country gives "en_".
        defaultCtxtData.put(OmnitureContextDataKeys.APP_LOCALE.value(), l.getLanguage() + '_' + l.getCountry());

        String contentLanguage = mBaseApplication.getResources().getString(R.string.app_content_language);
        defaultCtxtData.put(OmnitureContextDataKeys.APP_CONTENT_VERSION.value(), contentLanguage);

        DateTime refDate = getRefDate();
        if (refDate != null) {
            defaultCtxtData.put(OmnitureContextDataKeys.BABY_STAGE.value(), StageLabel.getInstance().get(refDate));
        }

        String refDateStr = getRefDateStr();
        if (refDateStr != null) {
            defaultCtxtData.put(OmnitureContextDataKeys.BABY_DATE.value(), refDateStr);
        }

        return defaultCtxtData;
    }

    /**
     * Copies the shared defaults into a Hashtable and adds platform, app name and version.
     * Hashtable rejects null values, so mAppversion must already be set by initializeTracking.
     */
    private Hashtable<String, Object> getDefaultOmnitureContextData() {
        Hashtable<String, Object> defaultCtxtData = new Hashtable<String, Object>(getDefaultContextData());
        defaultCtxtData.put(OmnitureContextDataKeys.PLATFORM.value(), "Android");

        defaultCtxtData.put(OmnitureContextDataKeys.APP_NAME.value(), mAppName);
        defaultCtxtData.put(OmnitureContextDataKeys.APP_VERSION.value(), mAppversion);

        return defaultCtxtData;
    }

    /**
     * Picks the key only once. An environment value of "test" selects the test key; any other
     * value, including null, selects the production key, and later calls keep the first choice.
     */
    void initializeFlurry(Application app) {
        if (flurryApiKey == null) {
            Resources res = app.getResources();
            String env = ResourceHelper.loadEnvData(app);
            if ("test".equals(env)) {
                flurryApiKey = res.getString(R.string.flurry_apikey_test);
            } else {
                flurryApiKey = res.getString(R.string.flurry_apikey_prod);
            }
        }
    }

    void initializeFacebook(Application app) {
        logger = AppEventsLogger.newLogger(app.getApplicationContext(), mBaseApplication.getResources().getString(R.string.facebook_app_id));
    }

    public void trackFacebookEvent(String eventName) {
        logger.logEvent(eventName);
    }

    /**
     * Flurry sessions are bracketed by trackStartSession and trackStopSession; the start call
     * needs initializeFlurry to have chosen the key.
     */
    public void trackStartSession(Context ctx) {
        FlurryAgent.onStartSession(ctx, flurryApiKey);
    }

    public void trackStopSession(Context ctx) {
        FlurryAgent.onEndSession(ctx);
    }

    /**
     * Sends the same event to Flurry, with the "Event | " prefix, and to Omniture. For Omniture
     * the parameters are copied into a Hashtable, so they may not hold null keys or values. Flurry
     * does not use trackingClz.
     */
    public void trackEvent(String omniName, Map<String, String> parameters, Object trackingClz) {
        trackFlurryEvent(omniName, false, parameters);
        Hashtable<String, Object> coData = new Hashtable<String, Object>();
        if (parameters != null && !parameters.isEmpty()) {
            coData.putAll(parameters);
        }

        trackOmnitureEvent(omniName, coData, trackingClz);
    }

    /**
     * Shortcut with an empty parameter map, so only the default context data goes out.
     */
    public void trackSimpleEvent(String omniName, Object trackingClz) {
        trackEvent(omniName, new HashMap<String, String>(), trackingClz);
    }

    public void trackFlurryPageView(final String omniPageName, Map<String, String> parameters) {
        if (omniPageName != null) {
            //To Track PageViews as Events in Flurry
            trackFlurryEvent(omniPageName, true, parameters);
        }
    }

    /**
     * Caller parameters override a fresh copy of the defaults, and null or empty ids send nothing.
     * For a page view, onPageView counts the view and the event is logged too, so "Home" becomes
     * "PageView | Home"; otherwise "Share" becomes "Event | Share".
     */
    public void trackFlurryEvent(final String flurryEventId, boolean isPageView, Map<String, String> parameters) {
        if ((null != flurryEventId) && (flurryEventId.length() > 0)) {
            Map<String, String> allContextData = getDefaultFlurryContextData();
            if (parameters != null) {
                for (Map.Entry<String, String> cd : parameters.entrySet()) {
                    allContextData.put(cd.getKey(), cd.getValue());
                }
            }

            String flurrEvent;
            if (isPageView) {
                FlurryAgent.onPageView();
                flurrEvent = FLURRY_PAGEVIEW_PREFIX + flurryEventId;
            } else {
                flurrEvent = FLURRY_EVENT_PREFIX + flurryEventId;
            }

            FlurryAgent.onEvent(flurrEvent, allContextData);
        }
    }

    private Map<String, String> getDefaultFlurryContextData() {
        Map<String, String> defaultCtxtData = getDefaultContextData();
        //No overriding for Flurry at the moment.
        return defaultCtxtData;
    }

    /**
     * Returns null for a null url. Only FenveTix hosts without a scid get one added; every other
     * url is returned unchanged.
     */
    public static String configureReferral(Context ctx, String url) {
        // The host is lower-cased, so the match ignores case. A matching host with a missing or
        // empty scid gets the omniture_scid resource appended, while a non-empty scid is kept. A
        // url with no host, such as a relative path, comes back unchanged.
        String referralUrl = null;
        if (url == null) {
            // nothing to configure
        } else {
            Uri sourceUri = Uri.parse(url);
            String host = sourceUri.getHost();

            if ((host != null) && (host.toLowerCase().contains("fenvetix") || host.toLowerCase().contains("babycentre"))) {
                String scid = sourceUri.getQueryParameter("scid");
                if (scid == null || scid.isEmpty()) {
                    referralUrl = sourceUri.buildUpon().appendQueryParameter("scid", ctx.getString(R.string.omniture_scid)).toString();
                } else {
                    referralUrl = url;
                }
            } else {
                referralUrl = url;
            }
        }
        return referralUrl;
    }

    /**
     * Reports the app entering and leaving the foreground; initializeComScore must have set the
     * comScore context first.
     */
    public void comscoreEnterForeground() {
        comScore.onEnterForeground();
    }

    public void comscoreExitForeground() {
        comScore.onExitForeground();
    }


    /**
     * Key names for Omniture context data; toString returns the key, so a constant can be used
     * directly when building strings.
     */
    private enum OmnitureContextDataKeys {
        BC_MEMBER_ID("bcMemberId"),
        BC_USER_STATE("bcUserState"),
        APP_NAME("appName"),
        APP_VERSION("appVersion"),
        APP_LOCALE("appLocale"),
        BABY_DATE("babyDate"),
        BABY_STAGE("babyStage"),
        PLATFORM("platform"),
        PAGENAME("pageName"),
        EVENTPAGENAME("eventPageName"),
        EVENTNAME("eventName"),
        SEARCH_TERM("searchTerm"),
        APP_CONTENT_VERSION("appContentVersion");

        private final String value;

        private OmnitureContextDataKeys(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public String toString() {
            return value();
        }
    }
}
