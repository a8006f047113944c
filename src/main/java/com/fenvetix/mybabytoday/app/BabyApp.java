/*
 * Serves as the application object for the baby calendar: the boot hooks install MultiDex,
 * register theme and class configuration, fix the app locale, build the dependency injector, and
 * start the Facebook and Tag Manager SDKs. The calendar content is deserialized from a raw
 * resource into stageContent, and its artifacts are sorted into video, checklist and full lists.
 * Day dates in that content come from the child's birth date held by BabyDatastore. The current
 * month and day are computed through a fresh BabyStageMapper and cached in a lenient slot and a
 * strict slot. Both slots are cleared whenever the birth date, the content, today's date or the
 * user data change.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvetix.app.BcEnv;
import com.fenvetix.app.InjectorFactory;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.ChildExtendedInfo;
import com.fenvetix.app.model.Member;
import com.fenvetix.calendarapp.app.AppConfig;
import com.fenvetix.calendarapp.app.BaseApplication;
import com.fenvetix.calendarapp.app.CalendarApp;
import com.fenvetix.calendarapp.app.ClassConfig;
import com.fenvetix.calendarapp.app.InjectorProvider;
import com.fenvetix.calendarapp.app.ThemeConfig;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.app.model.ContainerHolderSingleton;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.BabyStageContent;
import com.fenvetix.calendarapp.common.ContainerAndDay;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;
import com.fenvetix.calendarapp.common.MonthAndDay;
import com.fenvetix.calendarapp.util.BabyStageContentHelper;
import com.fenvetix.calendarapp.util.BabyStageMapper;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.calendarapp.util.FacebookUtils;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.service.FetchBabyPhoto;
import com.facebook.AppEventsLogger;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.inject.Injector;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class BabyApp extends BaseApplication implements CalendarApp, InjectorProvider {

    public static final String LOGTAG = "MyBabyToday";
    public static final String APP_LANGUAGE_KEY = "app_language";
    public static final String ACTION_NOTIFICATION_CLICK = "com.fenvetix.mybabytoday.app.ACTION_NOTIFICATION_CLICK";

    /**
     * Created in preBoot from the reggated_countries resource list, before any locale setup or
     * injector construction reads it.
     */
    private BabyLocaleUtils mLocaleUtils;
    /**
     * Rebuilt from the locale utils and the current BcEnv preference whenever the locale or the
     * environment changes, so callers should fetch it again after such a change rather than keep
     * an older reference.
     */
    private Injector mInjector;

    /**
     * These three list objects are cleared and refilled in place by unmarshallStageContent, so
     * references already handed out by the getters see the reloaded content.
     */
    private List<Artifact> videoArtifacts = new ArrayList<Artifact>();
    private List<Artifact> allArtifacts = new ArrayList<Artifact>();
    private List<Artifact> checkListArtifacts = new ArrayList<Artifact>();
    /**
     * Caches for loadCurrentMonthAndDay in lenient and strict mode; null means not yet computed,
     * and each path that changes dates, content or user data sets both back to null.
     */
    private MonthAndDay currentMonthAndDayLenient = null;
    private MonthAndDay currentMonthAndDayStrict = null;
    /**
     * The date last recorded as today: set when day dates are reset, and moved by validateToday to
     * the date of the strict current day.
     */
    private DateTime today;
    /**
     * Stays null until unmarshallStageContent runs, and is replaced by the value
     * BabyStageContentHelper returns on each date reset.
     */
    BabyStageContent stageContent;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before classes from secondary dex
        // files are loaded.
        MultiDex.install(this);
    }

    @Override
    protected void preBoot() {
        ThemeConfig.setInstance(new BabyThemeConfig());
        ClassConfig.setInstance(new BabyClassConfig());
        mLocaleUtils = new BabyLocaleUtils(this,
                Arrays.asList(getResources().getStringArray(R.array.reggated_countries)));
        // Called only to create the datastore singleton bound to this context; the returned
        // instance is not kept.
        BabyDatastore.getInstance(this);
        super.preBoot();
    }

    @Override
    protected void postBoot() {
        // configureLocale runs before super.postBoot, so by the time the base post-boot steps run
        // the resources carry the app locale and mInjector is set.
        configureLocale();
        super.postBoot();
        initFacebook();
        initGoogleTagManager();
    }

    @Override
    public void onAppResume() {
    }

    protected void configureLocale() {
        // When no preference is stored yet, the locale from getUserLocale becomes the preference;
        // later runs keep the stored choice.
        if(!mLocaleUtils.hasLocalePref()) {
            mLocaleUtils.setLocalePref(mLocaleUtils.getUserLocale());
        }
        mInjector = new InjectorFactory(mLocaleUtils, this, getBcEnvPref()).get();
        Configuration resConfig = getResources().getConfiguration();
        // Updating the resource configuration with the app locale makes later string lookups
        // resolve in that language instead of the device language.
        resConfig.locale = getLocaleUtils().getAppLocale();
        getResources().updateConfiguration(resConfig, getBaseContext().getResources().getDisplayMetrics());

    }

    private void initFacebook(){
        String facebookAppId = getString(R.string.facebook_app_id);
        AppEventsLogger.activateApp(this, facebookAppId);
    }

    private void initGoogleTagManager(){
        TagManager tagManager = TagManager.getInstance(this);
        String containerId = getString(R.string.google_tag_manager_container_id);
        // Prefers a saved or downloaded container and falls back to the bundled raw resource; the
        // callback receives the holder once one is available.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(containerId,
                        R.raw.gtm_556vx8);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // Publishing the holder through ContainerHolderSingleton lets other code read
                // container values after loading finishes.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                // push a Data Layer variable describing device language to Google Tag Manager.
                TagManager.getInstance(BabyApp.this).getDataLayer()
                        .push(APP_LANGUAGE_KEY, getResources().getString(R.string.device_locale_tag));
            }
        });
    }


    @Override
    protected void doAppUpgrade(int previousVersionCode, int currentVersionCode) {
        // Existing members without a locale preference get Locale.US and
        // are allowed to switch locale.
        if(getMember() != null &&  !mLocaleUtils.hasLocalePref()) {
            mLocaleUtils.setLocalePref(Locale.US);
            mLocaleUtils.setUserCanSwitchLocale(true);
        }
    }

    @Override
    public Injector getInjector() {
        return mInjector;
    }

    @Override
    public BabyLocaleUtils getLocaleUtils() {
        return mLocaleUtils;
    }

    public BcEnv getBcEnvPref() {
        // The environment preference is read from storage on each call rather than cached here.
        return BcEnv.getBcEnvPref(this);
    }

    public void setBcEnvPref(BcEnv env) {
        BcEnv.setBcEnvPref(env, this);
        // The injector is rebuilt right after the new environment is stored, so objects obtained
        // from it afterwards use the new BcEnv.
        mInjector = new InjectorFactory(mLocaleUtils, this, getBcEnvPref()).get();
    }

    public Long getChildUid() {
        // Returns null when no extended info exists yet; setMember creates that record the first
        // time a member arrives with a baby.
        ChildExtendedInfo childExtendedInfo = getDatastore().getChildExtendedInfo();
        return childExtendedInfo != null ? childExtendedInfo.getChildUid() : null;
    }

    public void setChildIsDeleted() {
        // Does nothing when no extended info is stored; otherwise the deleted flag is persisted
        // immediately.
        ChildExtendedInfo cei = getDatastore().getChildExtendedInfo();
        if(cei != null) {
            cei.setIsDeleted(true);
            getDatastore().persistChildExtendedInfo(cei);
        }
    }

    public boolean getChildIsDeleted() {
        ChildExtendedInfo cei = getDatastore().getChildExtendedInfo();
        // A missing extended-info record counts as deleted, so with no child record this returns
        // true.
        return cei == null || cei.getIsDeleted();
    }

    public Child getChild() {
        return getDatastore().getChild();
    }

    @Override
    public void resetStageContentDayDates() {
        // today is refreshed together with the dates, and both cached days are cleared because
        // they were computed against the previous dates.
        today = CalendarHelper.getTodayNoTime();
        DateTime birthdate = getBabyBirthDate();
        String calendarDateFormat = getString(R.string.calendar_date_format);
        // The helper's return value becomes the content used from now on, so the field is
        // reassigned rather than relying on the old object being changed.
        stageContent = BabyStageContentHelper.resetStageContentDayDates(stageContent, birthdate, calendarDateFormat);
        currentMonthAndDayLenient = null;
        currentMonthAndDayStrict = null;
    }

    public synchronized void changeLocale(Locale newLocalePref) {
        // The old app locale is captured before the preference changes, so the tracking data can
        // report both locales.
        Locale oldLocalePref = mLocaleUtils.getAppLocale();
        mLocaleUtils.setLocalePref(newLocalePref);
        Configuration resConfig = getResources().getConfiguration();
        Locale newAppLocale = mLocaleUtils.getAppLocale();
        resConfig.locale = newAppLocale;
        getResources().updateConfiguration(resConfig, getBaseContext().getResources().getDisplayMetrics());
        // Rebuilt after the resources change, in the same way as configureLocale.
        mInjector = new InjectorFactory(mLocaleUtils, this, getBcEnvPref()).get();

        // Track the locale change
        Hashtable<String, Object> ctxtData = new Hashtable<String, Object>();
        ctxtData.put("fromLocal", oldLocalePref.toString());
        ctxtData.put("toLocal", newLocalePref.toString());
        TrackingHelper.getInstance().trackOmnitureEvent("Locale Change", ctxtData, null);
    }

    // keep the app locale when the system configuration changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a locale that differs from the app locale triggers an update; other configuration
        // changes leave the resources as they are, and a system language change is overridden with
        // the app locale.
        if(!newConfig.locale.equals(getLocaleUtils().getAppLocale())) {
            Configuration resConfig = getResources().getConfiguration();
            resConfig.locale = getLocaleUtils().getAppLocale();
            getResources().updateConfiguration(resConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    // true when the current day of the calendar no longer matches the stored today
    @Override
    public boolean validateToday() {
        boolean changed = false;
        Log.d("MyBabyToday", "Validate today called!");
        synchronized (lock) {
            // Calls loadCurrentMonthAndDay directly instead of the cache, so the strict day is
            // recomputed from today's date; a null month or day returns false and leaves the
            // caches as they are.
            MonthAndDay mad = loadCurrentMonthAndDay(false);
            if(mad == null) {
                return changed;
            }
            Day day = mad.getDay();
            if(day == null) {
                return changed;
            }
            DateTime correctDisplayedDate = day.getDate();
            // Example: stored today is the 4th and the strict day's date is the 5th; the dates
            // differ, so true is returned and today becomes the 5th.
            if (today == null || !correctDisplayedDate.equals(today)) {
                changed = true;
                // The new day is kept, so the change is reported once and the cached days reload.
                today = correctDisplayedDate;
                currentMonthAndDayLenient = null;
                currentMonthAndDayStrict = null;
            }
            return changed;
        }
    }

    @Override
    protected void unmarshallStageContent(boolean force) {
        // Without force, content that is already loaded is kept; setMember passes true to reload
        // it before resetting the day dates.
        if(stageContent != null && !force){
            return;
        }
        InputStream inputStream = this.getResources().openRawResource(R.raw.my_baby_today_calendar);
        assert inputStream != null;
        try {
            // The raw resource holds one Java-serialized BabyStageContent, read with a single
            // readObject call.
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            stageContent = (BabyStageContent) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lists are cleared before the scan, so a forced reload does not add the artifacts a
        // second time.
        videoArtifacts.clear();
        checkListArtifacts.clear();
        allArtifacts.clear();
        for (Month month : stageContent.getCalendarContainerList()) {
            for (Day day : month.getDays()) {
                for (Artifact artifact : day.getArtifacts()) {
                    // 5 is the video artifact type
                    if (artifact.artifactType == 5) {
                        videoArtifacts.add(artifact);
                    }
                    // An artifact can go into both the video and checklist lists; allArtifacts
                    // receives every artifact in calendar order.
                    if (artifact.isChecklistArtifact()) {
                        checkListArtifacts.add(artifact);
                    }
                    allArtifacts.add(artifact);
                }
            }
        }
    }

    @Override
    public List<Artifact> getVideoArtifacts() {
        synchronized (lock) {
            // The live list is returned, not a copy; the lock only orders this read against other
            // code that holds the same lock.
            return videoArtifacts;
        }
    }

    @Override
    public List<Artifact> getAllArtifacts() {
        synchronized (lock) {
            return allArtifacts;
        }
    }

    @Override
    public List<Artifact> getCheckListArtifacts() {
        synchronized (lock) {
            return checkListArtifacts;
        }
    }

    @Override
    public BabyStageContent getStageContent() {
        synchronized (lock) {
            return stageContent;
        }
    }

    public BabyDatastore getDatastore() {
        return BabyDatastore.getInstance(this);
    }

    @Override
    public DateTime getRefDate() {
        Child child = getChild();
        // Null when no child is stored; otherwise the birth date, which birthDateChanged also
        // broadcasts.
        return child == null ? null : child.getBirthDate();
    }

    @Override
    public void resetAllUserData() {
        synchronized (lock) {
            currentMonthAndDayLenient = null;
            currentMonthAndDayStrict = null;
            // The shared preferences are cleared with commit, so the write is finished before the
            // datastore and tracking state are reset.
            preferences.edit().clear().commit();
            getDatastore().resetAllData();
            TrackingHelper.getInstance().reset();
            // Any file in the files directory whose name contains babyphoto is deleted, whatever
            // its extension.
            File[] photoFiles = getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.contains("babyphoto");
                }
            });
            for(File f : photoFiles ) {
                f.delete();
            }
        }
    }

    @Override
    public ContainerAndDay getCurrentContainerAndDay(boolean isLenient) {
        // The lenient or strict MonthAndDay is returned as the general ContainerAndDay type that
        // the interface requires.
        return getCurrentMonthAndDay(isLenient);
    }

    public MonthAndDay getCurrentMonthAndDay(boolean isLenient) {
        synchronized (lock) {
            if (isLenient) {
                // Each mode has its own cache slot; while no birth date is stored nothing is
                // computed and null is returned, and a null result from the mapper leaves the slot
                // empty, so it is computed again next time.
                if ((currentMonthAndDayLenient == null) && (getBabyBirthDate() != null)) {
                    currentMonthAndDayLenient = loadCurrentMonthAndDay(isLenient);
                }
                return currentMonthAndDayLenient;
            } else {
                if ((currentMonthAndDayStrict == null) && (getBabyBirthDate() != null)) {
                    currentMonthAndDayStrict = loadCurrentMonthAndDay(isLenient);
                }
                return currentMonthAndDayStrict;
            }
        }
    }

    public synchronized void setMember(Member member) {
        // The old child is read before persistMember runs, so it can be compared with the incoming
        // child.
        Child oldChild = getDatastore().getChild();
        Child newChild = member.getBaby();
        getDatastore().persistMember(member);
        if(newChild != null) {
            ChildExtendedInfo childExtendedInfo = getDatastore().getChildExtendedInfo();
            // Extended info is created only once, holding the uid of the first child seen; later
            // members keep the existing record.
            if (childExtendedInfo == null) {
                childExtendedInfo = new ChildExtendedInfo();
                childExtendedInfo.setChildUid(newChild.getUid());
                getDatastore().persistChildExtendedInfo(childExtendedInfo);
            }
            // The uid is not compared; only a first child or a changed birth date resets the
            // content.
            if(oldChild == null || !oldChild.getBirthDate().equals(newChild.getBirthDate())) {
                // We only need to reset the stageContent if the member (and child) is new or if the user changed the birthdate.
                unmarshallStageContent(true);
                // The order matters: the content is reloaded first, then dated from the new birth
                // date, and only then are the caches cleared and the change broadcast.
                resetStageContentDayDates();
                birthDateChanged();
            }
        }
    }

    public synchronized Member getMember() {
        return getDatastore().getMember();
    }

    /**
     * Set variables to a correct state right before formal values are broacast
     * (stageContent.resetStageContentDayDates is also called at that point
     * outside)
     */
    private void birthDateChanged() {
        // The caches are cleared before the broadcast, so any lookup after it computes the day
        // again from the new birth date.
        currentMonthAndDayLenient = null;
        currentMonthAndDayStrict = null;
        TrackingHelper.getInstance().reset();
        broadcastRefDateChanged(getRefDate());
    }

    public void asyncAddBabyPhotoFromUrl(String imageUrl) {
        if(null != imageUrl) {

            // Downloads the profile picture on a background thread and writes it to a new file as
            // a full-quality JPEG; onPostExecute then records the returned path on the main
            // thread.
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // NB this is run in background thread

                    String localPathStr = null;
                    FileOutputStream fos = null;
                    try {
                        Bitmap oBitmap = FacebookUtils.getFacebookProfilePicture(params[0]);
                        localPathStr = BabyDatastore.getNewBabyProfileBitmapFilePath(BabyApp.this);
                        fos = new FileOutputStream(localPathStr);
                        oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    catch (Exception e) {
                        // Failures in the download, path creation or compression are logged only
                        // in debug builds; none reaches the caller.
                        if(AppConfig.DEBUG) {
                            Log.e(LOGTAG, "BaseApplication.asyncAddBabyPhotoFromUrl, getting url: "
                                    + params[0] + " (localPathStr: " + localPathStr + ") : ", e);
                        }
                    }
                    finally {
                        // The stream is closed in finally, so the file handle is released even
                        // when compression throws.
                        if (null != fos) {
                            try {
                                fos.close();
                            }
                            catch (IOException e) {
                                if (AppConfig.DEBUG) {
                                    Log.e(LOGTAG, "Couldn't close fos with local path ["
                                            + localPathStr + "]  (URL: [" + params[0] + "]).", e);
                                }
                            }
                        }
                    }
                    return localPathStr;
                }

                @Override
                protected void onPostExecute(String localPathStr) {
                    // Only a non-null path is recorded, together with the canonical form of the
                    // source URL and a milestone id built from the birth date and the current
                    // time.
                    if (localPathStr != null) {
                        getDatastore().addBabyPhoto(localPathStr, FetchBabyPhoto.getCanonicalPhotoUri(imageUrl),
                                BabyPhoto.getMilestoneId(getRefDate(), CalendarHelper.getNow()));
                    }
                }

            };
            // The task runs through the New Relic AsyncTask wrapper instead of calling execute on
            // it directly.
            AsyncTaskInstrumentation.execute(task, imageUrl);
        }
    }

    public BabyPhoto getBabyProfilePhoto() {
        return getDatastore().getBabyProfilePhoto();
    }

    public BabyStageMapper getStageMapper() {
        // A new mapper is built on each call from the current content, the birth date and today's
        // date; the birth date is null when no child is stored.
        DateTime refBirthDate = getBabyBirthDate();
        DateTime todayNoTime = CalendarHelper.getTodayNoTime();
        return new BabyStageMapper(getStageContent(), refBirthDate, todayNoTime);
    }

    public MonthAndDay loadCurrentMonthAndDay(boolean isLenient) {
        return getStageMapper().getMonthAndDay(isLenient);
    }

    public DateTime getBabyBirthDate() {
        Child child = getDatastore().getChild();
        return child != null ? child.getBirthDate()  : null;
    }

    @Override
    public String getNotificationClickAction(){
        return ACTION_NOTIFICATION_CLICK;
    }

    public void showErrorPopup(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        // The toast is centred on the screen and uses the application context, so no activity is
        // needed to show it.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public String[] getMileStones() {
        // index 0 is pregnancy, index 1 is "newborn", then one entry per month
        String[] milestones = new String[14];
        milestones[0] = getString(R.string.milestone_pregnanacy);
        milestones[1] = getString(R.string.milestone_newborn);
        // i runs from 2 to 13 and passes i-1 to the month format, so milestones[2] shows month 1
        // and milestones[13] shows month 12.
        for (int i = 2; i < 14; i++) {
            milestones[i] = getString(R.string.milestone_month, i-1);
        }
        return milestones;
    }

}
