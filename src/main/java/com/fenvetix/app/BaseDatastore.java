/*
 * Stores app state as keys in one encrypted SharedPreferences file, writing objects as JSON
 * through a shared Gson instance. getInstance creates one instance of a subclass chosen by
 * ClassConfig and attaches the preferences to it, so every accessor depends on getInstance having
 * run first. The member, child extended info, child, photo list and profile photo are cached in
 * fields. Persist methods write through and then refresh or clear those caches, and resetAllData
 * wipes both the caches and the file. Every write commits synchronously.
 */
package com.fenvetix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.ChildExtendedInfo;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.model.NotificationData;
import com.fenvetix.app.widget.SplashAdData;
import com.fenvetix.calendarapp.app.ClassConfig;
import com.fenvetix.calendarapp.app.EncryptedPreferences;
import com.fenvetix.calendarapp.app.ObscuredSharedPreferences;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.app.model.FaceBookData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public abstract class BaseDatastore implements StickyLocaleManager, ServiceTokenPersistor {
    private static final String DEVICE_VERSION = "DeviceVersion";
    private static final String DEVICE_SELECTED_TAB = "DeviceSelectedTab";
    private static final String DEVICE_MEMBER = "DeviceMember";
    private static final String DEVICE_CHILD_EXT_INFO = "DeviceChildExtendedInfo";
    private static final String DEVICE_VISITOR_ID = "DeviceVisitorId";
    private static final String DEVICE_FACEBOOK_DATA = "DeviceFaceBookData";
    private static final String DEVICE_STICKY_COUNTRY = "DeviceStickyCountry";
    private static final String DEVICE_STICKY_LANGUAGE = "DeviceStickyLanguage";
    private static final String DEVICE_LAST_RATE_US_REMINDER = "DeviceLastRateUsReminder";
    private static final String DEVICE_NOTIFICATION_DATA = "DeviceNotificationData";
    private static final String DEVICE_SERVICE_TOKEN = "DeviceServiceToken";
    private static final String DEVICE_USER_IS_IN_AUTH_ERROR_STATE = "UserIsInAuthErrorState";
    private static final String DEVICE_SPLASH_NATIVE_AD_DATA = "SplashNativeAdData";
    private static final String DEVICE_BABY_PHOTOS = "DeviceBabyPhotos";
    private static final String BABY_FORM_COMPLETED = "BABY_FORM_COMPLETED";
    private static final String COMMUNITY_TAB_DEFAULT = "COMMUNITY_TAB_DEFAULT";
    private static final String DEVICE_TEST_ADS_ENABLED = "DeviceTestAdsEnabled";

    /**
     * Single shared instance; in this class only getInstance assigns it.
     */
    protected static BaseDatastore datastore;

    /**
     * Built lazily by getGson and shared by all instances; resetAllData does not reset it.
     */
    private static Gson mGson;
    /**
     * Assigned by getInstance only after the subclass is constructed, so a subclass constructor
     * cannot use getPrefs or getEditor.
     */
    private ObscuredSharedPreferences mPrefs;

    private Member mMember;
    private ChildExtendedInfo mChildExtendedInfo;
    /**
     * Derived from the member and the extended info by getChild, and set to null whenever either
     * of them is persisted so the next getChild looks it up again.
     */
    private Child mChild;

    /**
     * Cache of every stored photo, including ones flagged deleted; getBabyPhotos hands out
     * filtered copies of it.
     */
    protected List<BabyPhoto> mBabyPhotos;
    /**
     * Newest photo by create time, cached by getBabyProfilePhoto and cleared whenever the photo
     * list is persisted.
     */
    protected BabyPhoto babyProfilePhoto;

    /**
     * Names the SharedPreferences file, so the subclass decides which file holds its data.
     */
    protected abstract String getPrefsName();

    public static BaseDatastore getInstance(Context ctxt)
    {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if (datastore == null) {
            synchronized (BaseDatastore.class) {
                if (datastore == null) {
                    try {
                        // The concrete class comes from ClassConfig and is built through its
                        // no-argument constructor; if that fails the exception is only printed and
                        // null is returned.
                        datastore =  ClassConfig.getInstance().data_store_class.newInstance();
                        datastore.mPrefs = new EncryptedPreferences(ctxt, ctxt.getSharedPreferences(datastore.getPrefsName(), Context.MODE_PRIVATE));
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return datastore;
    }

    /**
     * Drops every in-memory cache before clearing the file, so later getters reload from the
     * now-empty preferences instead of returning stale objects.
     */
    public void resetAllData() {
        mMember = null;
        mChildExtendedInfo = null;
        mChild = null;
        mBabyPhotos = null;
        babyProfilePhoto = null;

        getEditor().clear().commit();
    }

    public static Gson getGson() {
        // The lazy build is unsynchronized, so two first callers may each build an instance; both
        // get the same adapters, which write Date and DateTime as epoch milliseconds.
        if (mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                    .create();
        }

        return mGson;
    }

    // access methods

    protected SharedPreferences.Editor getEditor() {
        // Each call makes a new editor, so changes must be committed on the same editor they were
        // made on.
        return mPrefs.edit();
    }

    protected SharedPreferences getPrefs() {
        return mPrefs;
    }

    public void persistInstallVersion(int versionCode) {
        getEditor().putInt(DEVICE_VERSION, versionCode).commit();
    }

    public int getInstallVersion() {
        // Returns -1 when no version was ever persisted, for example on first launch or after
        // resetAllData.
        return getPrefs().getInt(DEVICE_VERSION, -1);
    }

    public void persistVisitorId(String visitorId) {
        getEditor().putString(DEVICE_VISITOR_ID, visitorId).commit();
    }

    public String getVisitorId() { return getPrefs().getString(DEVICE_VISITOR_ID, null); }

    public void persistNotificationData(NotificationData notificationData) {
        Gson gson = getGson();
        // getGson never returns null, so the instanceof test is true and the conversion goes
        // through GsonInstrumentation; the same pattern repeats in every JSON read and write
        // below.
        String json = !(gson instanceof Gson) ? gson.toJson(notificationData) : GsonInstrumentation.toJson(gson, notificationData);
        getEditor().putString(DEVICE_NOTIFICATION_DATA, json).commit();
    }

    public NotificationData getNotificationData() {
        String json = getPrefs().getString(DEVICE_NOTIFICATION_DATA, null);

        Gson gson = getGson();
        return !(gson instanceof Gson) ? gson.fromJson(json, NotificationData.class) : GsonInstrumentation.fromJson(gson, json, NotificationData.class);
    }

    public int getCurrentTab() {
        // Defaults to tab 0 when nothing was stored.
        return getPrefs().getInt(DEVICE_SELECTED_TAB, 0);
    }

    public void persistCurrentTab(int tabIndex) {
        getEditor().putInt(DEVICE_SELECTED_TAB, tabIndex).commit();
    }

    // access methods: StickyLocaleManager

    public void persistStickyCountry(String country) {
        getEditor().putString(DEVICE_STICKY_COUNTRY, country).commit();
    }

    public String getStickyCountry() {
        return getPrefs().getString(DEVICE_STICKY_COUNTRY, null);
    }

    public void persistStickyLanguage(String language) {
        getEditor().putString(DEVICE_STICKY_LANGUAGE, language).commit();
    }

    public String getStickyLanguage() {
        return getPrefs().getString(DEVICE_STICKY_LANGUAGE, null);
    }

    // access methods: ServiceTokenPersistor

    public String getServiceToken() {
        return getPrefs().getString(DEVICE_SERVICE_TOKEN, null);
    }

    public boolean hasServiceToken() {
        // Any stored string, even an empty one, counts as a token; clearServiceToken removes the
        // key so this turns false.
        return getServiceToken() != null;
    }

    public void persistServiceToken(String token) {
        getEditor().putString(DEVICE_SERVICE_TOKEN, token).commit();
    }

    public void clearServiceToken() {
        getEditor().remove(DEVICE_SERVICE_TOKEN).commit();
    }

    public boolean hasFilledOutBabyForm() {
        return getPrefs().getBoolean(BABY_FORM_COMPLETED, false);
    }

    public void setHasFilledOutBabyForm(boolean filledOutBabyForm) {
        getEditor().putBoolean(BABY_FORM_COMPLETED, filledOutBabyForm).commit();
    }

    /**
     * Writes the member as JSON and caches the passed object itself, then drops the cached child
     * because the child is looked up inside the member.
     */
    public synchronized void persistMember(Member member) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = getGson();
        editor.putString(DEVICE_MEMBER,
                !(gson instanceof Gson) ? gson.toJson(member) : GsonInstrumentation.toJson(gson, member));
        editor.commit();

        mMember = member;

        // clear the cached child so we recalculate
        mChild = null;
    }

    public synchronized Member getMember() {
        return getMember(true);
    }

    public synchronized Member getMember(boolean cached) {
        // With cached set to false the member is reread from storage, replacing whatever object is
        // cached, even one set by persistMember.
        if (!cached || mMember == null) {
            String json = getPrefs().getString(DEVICE_MEMBER, null);
            Gson gson = getGson();
            mMember = !(gson instanceof Gson) ? gson.fromJson(json, Member.class) : GsonInstrumentation.fromJson(gson, json, Member.class);
        }

        return mMember;
    }

    public synchronized void persistChildExtendedInfo(ChildExtendedInfo childExtendedInfo) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = getGson();
        editor.putString(DEVICE_CHILD_EXT_INFO,
                !(gson instanceof Gson) ? gson.toJson(childExtendedInfo) : GsonInstrumentation.toJson(gson, childExtendedInfo));
        editor.commit();

        mChildExtendedInfo = childExtendedInfo;

        // clear the cached child so we recalculate
        mChild = null;
    }

    public synchronized ChildExtendedInfo getChildExtendedInfo() {
        return getChildExtendedInfo(true);
    }

    /**
     * Unlike getMember, a missing or empty stored string leaves the field untouched, so with
     * cached set to false an earlier cached value is still returned.
     */
    public synchronized ChildExtendedInfo getChildExtendedInfo(boolean cached) {
        if (!cached || mChildExtendedInfo == null) {
            String json = getPrefs().getString(DEVICE_CHILD_EXT_INFO, null);

            if (json != null && json.length() != 0) {
                Gson gson = getGson();
                mChildExtendedInfo = !(gson instanceof Gson) ? gson.fromJson(json, ChildExtendedInfo.class) : GsonInstrumentation.fromJson(gson, json, ChildExtendedInfo.class);
            }
        }

        return mChildExtendedInfo;
    }

    public synchronized Child getChild() {
        return getChild(true);
    }

    /**
     * Finds the child by taking the uid from the extended info and looking it up in the member.
     */
    public synchronized Child getChild(boolean cached) {
        if (!cached || mChild == null) {
            ChildExtendedInfo info = getChildExtendedInfo(cached);
            if (info != null) {
                // Always rereads the member from storage whatever cached is, so the lookup sees
                // the last persisted member.
                Member member = getMember(false);
                // If no member is stored or the info has no uid, mChild keeps its previous value,
                // which is null right after either piece was persisted.
                if (member != null && info.getChildUid() != null) {

                    mChild = member.getChild(info.getChildUid());
                }
            }
        }

        return mChild;
    }


    public FaceBookData getFaceBookData() {
        String json = getPrefs().getString(DEVICE_FACEBOOK_DATA, null);

        Gson gson = getGson();
        return !(gson instanceof Gson) ? gson.fromJson(json, FaceBookData.class) : GsonInstrumentation.fromJson(gson, json, FaceBookData.class);
    }

    public synchronized void persistFaceBookData(FaceBookData faceBookData) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = getGson();
        editor.putString(DEVICE_FACEBOOK_DATA,
                !(gson instanceof Gson) ? gson.toJson(faceBookData) : GsonInstrumentation.toJson(gson, faceBookData)).commit();
    }

    public synchronized DateTime getlastRateUsReminder() {
        String json = getPrefs().getString(DEVICE_LAST_RATE_US_REMINDER, null);

        Gson gson = getGson();
        // The value is stored as a JSON number of milliseconds through the DateTime adapter
        // registered in getGson.
        return !(gson instanceof Gson) ? gson.fromJson(json, DateTime.class) : GsonInstrumentation.fromJson(gson, json, DateTime.class);
    }

    public synchronized void persistLastRateUsReminder(DateTime date) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = getGson();
        editor.putString(DEVICE_LAST_RATE_US_REMINDER,
                !(gson instanceof Gson) ? gson.toJson(date) : GsonInstrumentation.toJson(gson, date)).commit();
    }

    public synchronized void persistTestAdsEnabled(boolean enabled) {
        getEditor().putBoolean(DEVICE_TEST_ADS_ENABLED, enabled).commit();
    }

    public synchronized boolean getTestAdsEnabled() {
        return getPrefs().getBoolean(DEVICE_TEST_ADS_ENABLED, false);
    }

    public synchronized boolean userIsInAuthErrorState() {
        return getPrefs().getBoolean(DEVICE_USER_IS_IN_AUTH_ERROR_STATE, false);
    }

    public synchronized void setUserIsInAuthErrorState(boolean userIsInAuthErrorState) {
        getEditor().putBoolean(DEVICE_USER_IS_IN_AUTH_ERROR_STATE, userIsInAuthErrorState).commit();
    }

    public synchronized SplashAdData getSplashNativeAdData() {
        SplashAdData splashAdData = null;
        String json = getPrefs().getString(DEVICE_SPLASH_NATIVE_AD_DATA, null);
        // Returns null when no ad data is stored instead of parsing a missing string.
        if( json != null) {
            Gson gson = getGson();
            splashAdData = !(gson instanceof Gson) ? gson.fromJson(json, SplashAdData.class) : GsonInstrumentation.fromJson(gson, json, SplashAdData.class);
        }
        return splashAdData;
    }

    public synchronized void setSplashNativeAdData(SplashAdData splashAdData) {
        // A null argument is ignored and leaves any earlier data in place;
        // removeSplashNativeAdData is the way to clear it.
        if(splashAdData != null) {
            SharedPreferences.Editor editor = getEditor();
            Gson gson = getGson();
            editor.putString(DEVICE_SPLASH_NATIVE_AD_DATA, (!(gson instanceof Gson) ? gson.toJson(splashAdData) : GsonInstrumentation.toJson(gson, splashAdData)));
            editor.commit();
        }
    }

    public synchronized void removeSplashNativeAdData() {
        getEditor().remove(DEVICE_SPLASH_NATIVE_AD_DATA).commit();
    }

    public void persistCommunityDefault(boolean defaultToCommunityHome) {
        getEditor().putBoolean(COMMUNITY_TAB_DEFAULT, defaultToCommunityHome).commit();
    }

    public boolean defaultToCommunityHome() {
        return getPrefs().getBoolean(COMMUNITY_TAB_DEFAULT, false);
    }

    public boolean hasCommunityDefaultPreference() {
        // Tells an explicit false apart from a value that was never set, which
        // defaultToCommunityHome cannot do, since both read as false.
        return getPrefs().contains(COMMUNITY_TAB_DEFAULT);
    }

    /**
     * Adds the picture in a local file as a new photo, which also serves as its own thumbnail,
     * with its milestone and the address it was fetched from as its reference.
     */
    public synchronized void addBabyPhoto(String path, String referenceUri, Integer milestoneId) {
        BabyPhoto photo = new BabyPhoto();
        // Stores a file: URI built from the path; deleteBabyPhoto turns it back into a File, which
        // only works for file: URIs.
        String uri = Uri.fromFile(new File(path)).toString();
        photo.setUri(uri);
        photo.setThumbUri(uri);
        photo.setReferenceUri(referenceUri);
        photo.setMilestoneId(milestoneId);
        addBabyPhoto(photo);
    }

    public synchronized void addBabyPhoto(BabyPhoto photo) {
        // getBabyPhotos returns a copy without deleted photos, so persisting it after the add also
        // drops any photos flagged deleted from storage.
        List<BabyPhoto> photos = getBabyPhotos();
        photos.add(photo);
        persistBabyPhotos(photos);
    }

    /**
     * The passed list itself becomes the cache, so changes the caller later makes to it show up in
     * getBabyPhotos until the next reload.
     */
    public synchronized void persistBabyPhotos(List<BabyPhoto> photos) {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = getGson();
        editor.putString(DEVICE_BABY_PHOTOS,
                !(gson instanceof Gson) ? gson.toJson(photos) : GsonInstrumentation.toJson(gson, photos));
        editor.commit();

        mBabyPhotos = photos;
        // Cleared so the next getBabyProfilePhoto picks the newest photo again from the new list.
        babyProfilePhoto = null;
    }

    public synchronized List<BabyPhoto> getBabyPhotos() {
        return getBabyPhotos(false);
    }

    public synchronized List<BabyPhoto> getBabyPhotos(boolean includeDeleted) {
        if (mBabyPhotos == null) {
            // Defaults to an empty JSON array, so a fresh install yields an empty list rather than
            // null.
            String json = getPrefs().getString(DEVICE_BABY_PHOTOS, "[]");
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build BabyPhoto items rather than maps.
            Type type = new TypeToken<List<BabyPhoto>>() {
            }.getType();

            Gson gson = getGson();
            mBabyPhotos = (List<BabyPhoto>)(!(gson instanceof Gson) ? gson.fromJson(json, type) : GsonInstrumentation.fromJson(gson, json, type));
        }

        // Each call returns a new list, so callers may add or remove items without touching the
        // cache until they persist.
        List<BabyPhoto> unDeleted;
        if (includeDeleted) {
            unDeleted = new ArrayList<BabyPhoto>(mBabyPhotos);
        } else {
            unDeleted = new ArrayList<BabyPhoto>(mBabyPhotos.size());
            for (BabyPhoto bp : mBabyPhotos) {
                if (!bp.getIsDeleted()) {
                    unDeleted.add(bp);
                }
            }
        }

        return unDeleted;
    }

    public BabyPhoto getBabyProfilePhoto() {
        return getBabyProfilePhoto(true);
    }

    /**
     * With cached set to false only the profile pick is recomputed; the photo list still comes
     * from the in-memory cache when one is present.
     */
    public synchronized BabyPhoto getBabyProfilePhoto(boolean cached) {
        if (cached && babyProfilePhoto != null) {
            return babyProfilePhoto;
        } else {
            List<BabyPhoto> photos = getBabyPhotos();
            if (photos.size() <= 0) {
                return null;
            } else {
                // Picks the latest create time: create times 100, 300, 200 give the 300 photo, and
                // on a tie the earliest in list order is kept.
                babyProfilePhoto = Collections.<BabyPhoto>max(photos, new Comparator<BabyPhoto>() {
                    @Override
                    public int compare(BabyPhoto babyPhoto, BabyPhoto babyPhoto2) {
                        return babyPhoto.getCreateTime().compareTo(babyPhoto2.getCreateTime());
                    }
                });
                return babyProfilePhoto;
            }
        }
    }

    /**
     * Flags the photo deleted and removes its files, then drops it from the stored list; a photo
     * already flagged skips the file step but is still removed and the list persisted.
     */
    public synchronized void deleteBabyPhoto(BabyPhoto photo) {
        if (!photo.getIsDeleted()) {
            photo.setIsDeleted(true);
            // File(URI) needs an absolute file: URI, as built by the path overload of
            // addBabyPhoto; any other scheme makes it throw.
            File file = new File(URI.create(photo.getUri()));
            File thumb = new File(URI.create(photo.getThumbUri()));

            if (file.exists()) {
                file.delete();
            }

            if (thumb.exists()) {
                thumb.delete();
            }
        }

        // When photo is the cached object, flagging it already keeps it out of this filtered copy;
        // otherwise the remove below depends on BabyPhoto's equals.
        List<BabyPhoto> photos = getBabyPhotos();
        photos.remove(photo);

        persistBabyPhotos(photos);
    }

    // This is accommodates the DateTime class which doesn't serialize cleanly by default
    private static class DateTimeTypeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime dt, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            // Writes only the instant, so a DateTime 1.5 seconds after the epoch becomes the
            // number 1500 and its time zone is lost.
            return new JsonPrimitive(dt.getMillis());
        }

        @Override
        public DateTime deserialize(JsonElement jsonElement, Type type,
                                    JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // new DateTime(long) uses the default time zone, so a value saved in another zone
            // comes back as the same instant in the default zone.
            return new DateTime(jsonElement.getAsLong());
        }
    }

    // This is accommodates the Date class which doesn't serialize cleanly by default
    private static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type,
                                     JsonSerializationContext jsonSerializationContext) {
            // Uses the same millisecond encoding as the DateTime adapter, so 1500 reads back as a
            // Date 1.5 seconds after the epoch.
            return new JsonPrimitive(date.getTime());
        }

        @Override
        public Date deserialize(JsonElement jsonElement, Type type,
                                JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new Date(jsonElement.getAsLong());
        }
    }


}
