package com.fenvetix.calendarapp.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.CalendarContainer;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.StageContent;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.example.android.SharedPreferencesCompat;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * This abstract class presents the common code for static content processing and user checklist management.
 */
public abstract class BaseApplication extends Application implements CalendarApp {

    public static final String TAG = "BaseApplication";

    public static final boolean DEBUG = true;

    public static final String EXTRA_WEEKS_IN_SEQUENCE = "extra_weeks_in_sequence";
    public static final String EXTRA_ARTIFACT_ID = "extra_artifact_id";

    public static final String REMOTE_STACKTRACE_URL = "http://www.stacktrace-host.example/androidStacktrace.htm";

    public static final String LOGTAG = "CalendarApp";

    protected static final String CHECKED_SHARED_PREFS = "ARTIFACT_CHECKED";
    protected static final String MODIFIED_SHARED_PREFS = "ARTIFACT_MODIFED";
    protected static final String USERDATA_SHARED_PREFS = "USERDATA";

    /**
     * Set only by incrementAppUsageCount; stays 0 until that is first called in this process.
     */
    protected int currentUsageCount;

    static final String APP_USAGE_COUNT_PREFS_KEY = "APP_USAGE_COUNT";
    static final String SHOW_RATE_US_PREFS_KEY = "SHOW_RATE_US";

    private static final int RECENT_ARTIFACT_COUNT = 3;

    /**
     * Volatile so a context set in preBoot is seen by static callers on other threads.
     */
    private volatile static Context context;

    protected final Object lock = new Object();

    protected SharedPreferences preferences = null;
    protected SharedPreferences checked = null;
    protected SharedPreferences modified = null;
    private String versionName;

    private boolean initialized = false;
    private Integer checkedItemCount = null;

    protected BirthClub.BirthClubPost birthClubPost = null;

    /**
     * Boot runs before DBFlow init, so nothing reached from preBoot, boot or postBoot may use
     * DBFlow.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        calendarAppBoot();
        initDBFlow();
    }

    /**
     * Initialize this Application once and only once.
     */
    protected void calendarAppBoot() {
        // The flag is not synchronized; this relies on onCreate running once on the main thread.
        if (initialized == false) {
            preBoot();
            boot();
            postBoot();
            initialized = true;
        }
    }

    /**
     * First step in onCreate().
     */
    protected void preBoot() {
        // Runs first so the static context is available to anything boot() touches.
        setContextInstance(getApplicationContext());
    }

    /**
     * Second step in onCreate().
     * Common boot logic.
     */
    protected void boot() {
        // Configure Analytics tracking
        TrackingHelper.getInstance().initializeTracking(this);

        if (null == preferences) {
            preferences = getSharedPreferences(USERDATA_SHARED_PREFS,
                    Context.MODE_PRIVATE);
        }
        if (null == checked) {
            checked = getSharedPreferences(CHECKED_SHARED_PREFS,
                    Context.MODE_PRIVATE);
        }
        if (null == modified) {
            modified = getSharedPreferences(MODIFIED_SHARED_PREFS,
                    Context.MODE_PRIVATE);
        }

        // The count is cached once from the checked prefs and afterwards kept in step by checkItem
        // and uncheckItem.
        if (null == checkedItemCount) {
            calculateCheckedItemCount();
        }

        // Runs after the prefs are loaded, so doAppUpgrade can use them.
        checkForAppUpgrade();
    }

    /**
     * Third step in onCreate().
     * Override to do any unmarshalling of your customized StageContent
     */
    protected void postBoot() {
        // Read StageContent, if available
        unmarshallStageContent(false);
        // Falls back to the bundled content when no extracted content could be read.
        if (getStageContent() == null) {
            // no valid custom stage content, read default
            unmarshallStageContent(true);
        }

        if (getRefDate() != null) {
            // reset the day dates with the new Due Date if valid
            resetStageContentDayDates();
        }
    }

    private void initDBFlow() {
        FlowManager.init(this);
    }

    /**
     * at the end of postBoot(), if the refdate is not null, we need to reset the stageContent days dates.
     * So we can return the correct domain model days.
     */
    protected abstract void resetStageContentDayDates();

    /**
     * Unmarshall the static content, which is StageContent.
     *
     * @param getDefault when true, read the default StageContent packaged with the app.<br/>
     *                   when false, read the previously extracted StageContent.
     */
    protected abstract void unmarshallStageContent(boolean getDefault);

    /**
     * Reset all data stored for the user.
     */
    @Override
    public abstract void resetAllUserData();

    /**
     * Some applications may have a date they use as an anchor. It could be a Due Date, or an Expected Adoption Date.
     *
     * @return the date to use as an anchor or null.
     */
    @Override
    public abstract DateTime getRefDate();

    /**
     * Validate it is OK to proceed based on what is currently installed on the device.
     *
     * @return <b>true</b> if everything is in order to proceed, <b>false</b> otherwise
     */
    @Override
    public abstract boolean validateToday();

    @Override
    public abstract StageContent<? extends CalendarContainer> getStageContent();

    /**
     * Broadcast when the ref date changes so we can take action as necessary.
     */
    protected void broadcastRefDateChanged(DateTime newRefDate) {
        Intent dueDateUpdateBroadcast = new Intent("com.fenvetix.calendarapp.app.REF_DATE_CHANGED");
        dueDateUpdateBroadcast.putExtra("com.fenvetix.calendarapp.app.EXTRA_REF_DATE", newRefDate);
        sendBroadcast(dueDateUpdateBroadcast);
    }

    /**
     * @return the Application Context
     */
    public static Context getContextInstance() {
        return context;
    }

    /**
     * @param context the Application Context
     */
    public static void setContextInstance(Context context) {
        BaseApplication.context = context;
    }

    public abstract List<Artifact> getAllArtifacts();

    public abstract List<Artifact> getVideoArtifacts();

    public abstract List<Artifact> getCheckListArtifacts();

    /**
     * Called when the app starts up, so that the implementing class can perform upgrade tasks
     *
     * @param previousVersion The last version that the app was just upgraded from
     * @param currentVersion The current version to which the app is being upgraded
     */
    protected abstract void doAppUpgrade(int previousVersion, int currentVersion);

    protected void checkForAppUpgrade() {
        // On a version change, the upgrade runs before the new version is stored, so a crash
        // inside doAppUpgrade repeats it on next start.
        BaseDatastore baseDatastore = BaseDatastore.getInstance(this);
        int previousVersionCode = baseDatastore.getInstallVersion();
        int currentVersionCode = getVersionCode();
        if (currentVersionCode != previousVersionCode) {
            Log.d(TAG, "Upgrading from " + previousVersionCode + " to " + currentVersionCode);
            doAppUpgrade(previousVersionCode, currentVersionCode);
            baseDatastore.persistInstallVersion(currentVersionCode);
        }
    }

    public BirthClub.BirthClubPost getBirthClubPost() {
        synchronized (lock) {
            return this.birthClubPost;
        }
    }

    public void setBirthClubPost(BirthClub.BirthClubPost birthClubPost) {
        synchronized (lock) {
            this.birthClubPost = birthClubPost;
        }
    }

    /**
     * Fetch birthclub post - may be needed to display notification counts before the user views the forum contents
     */
    public void fetchBirthClubPost(boolean executeInBackground) {
        BirthClub birthClub = new BirthClub();
        BirthClub.BirthClubTask task = birthClub.new BirthClubTask(this, birthClub);
        if (executeInBackground) {
            Void[] params = new Void[0];
            // A BirthClubTask is always an AsyncTask, so the instrumented branch is the one taken.
            if (!(task instanceof AsyncTask)) {
                task.execute(params);
            } else {
                AsyncTaskInstrumentation.execute((AsyncTask) task, params);
            }
        } else {
            // Runs on the calling thread; avoid the main thread if this does network work.
            task.doInForeground();
        }
    }

    /**
     * Fetch birthclub post asynchronously in the background - may be needed to display notification counts before the user views the forum contents
     */
    public void fetchBirthClubPost() {
        fetchBirthClubPost(true);
    }

    public boolean shouldHaveBirthClub() {
        String url = getString(ThemeConfig.getInstance().string.birth_club);
        // Empty or missing URL means the theme has no birth club.
        return (url != null && !url.equals(""));
    }

    /**
     * @return the number of checked items on the checklist.
     */
    public int getCheckedItemCount() {
        synchronized (lock) {
            // Auto-unboxing throws NullPointerException if boot() has not yet computed the count.
            return checkedItemCount;
        }
    }

    /**
     * @return a List of the <b>n</b> most recently checked items which may be up to {@value #RECENT_ARTIFACT_COUNT}.<br/>
     * An empty list indicates that no items have been checked.<br/>
     * No guarantee is made over the order by which ties are resolved.
     */
    public List<Artifact> getRecentCheckedItems() {
        synchronized (lock) {
            // invert the collections as we look up by value
            HashMap<Long, Long> idLookup = new HashMap<Long, Long>();
            // Timestamps are unique per checkItem, so inverting id->time to time->id loses no
            // entries.
            for (String key : modified.getAll().keySet()) {
                long timestamp = modified.getLong(key, 0L);
                long id = Long.parseLong(key);
                idLookup.put(timestamp, id);
            }
            List<Long> timestamps = getSortedCheckedTimestamps();
            List<Artifact> artifacts = new ArrayList<Artifact>();
            // Walks newest first; artifacts no longer in the stage content are skipped, so fewer
            // than RECENT_ARTIFACT_COUNT may come back.
            for (int i = timestamps.size() - 1; i >= 0; --i) {
                long timestamp = timestamps.get(i);
                long id = idLookup.get(timestamp);
                Artifact artifact = findArtifact(id);
                if (artifact != null) {
                    artifacts.add(artifact);
                }
                if (artifacts.size() >= RECENT_ARTIFACT_COUNT) {
                    break;
                }
            }
            return artifacts;
        }
    }

    /**
     * Get an artifact based on its identifier.
     *
     * @param artifactId the identifier of the artifact to retrieve
     * @return an <code>Artifact</code> if found to exist
     */
    public Artifact getArtifact(long artifactId) {
        synchronized (lock) {
            return findArtifact(artifactId);
        }
    }

    protected Artifact findArtifact(long artifactId) {
        Artifact foundArtifact = null;
        // The break leaves only the innermost loop, so the scan goes on and a later artifact with
        // the same id replaces an earlier one.
        for (CalendarContainer c : getStageContent().getCalendarContainerList()) {
            for (Day d : c.getDays()) {
                for (Artifact artifact : d.getArtifacts()) {
                    if (artifactId == artifact.getId()) {
                        foundArtifact = artifact;
                        break;
                    }
                }
            }
        }
        return foundArtifact;
    }

    /**
     * Write a checked or unchecked value to the underlying table.<br/>
     * We only keep keys for checked items, so unchecked items result in a row delete.
     * We additionally write the current device time as a tag when we set checked.
     */
    @Override
    public void setChecklistItemState(final Artifact artifact, boolean value, Object source) {
        // The state change is under the lock, but the tracking calls below run outside it.
        synchronized (lock) {
            String id = Long.toString(artifact.getId());
            if (value) {
                checkItem(id);
            } else {
                uncheckItem(id);
            }
        }

        // Send the entity flurry event
        Map<String, String> flurryEventParameters = new HashMap<String, String>(1) {{
            put("check", Boolean.toString(value));
            put("id", Long.toString(artifact.getId()));
            put("week", Long.toString(artifact.getWeeksIn()));
            put("title", artifact.getTitle());
        }};

        // Flurry events have parameters with values of type String <String, String>
        Hashtable<String, Object> omnitureEventParameters = new Hashtable<>(flurryEventParameters);

        // Add the additional assignment(s) for the Omniture event
        omnitureEventParameters.put("checklistDetail", "Week " + artifact.getWeeksIn() + " | " + artifact.getTitle());

        // Mark a simple Flurry event and visualize the item being clicked by parameters
        TrackingHelper.getInstance().trackFlurryEvent("checklistItemSet", false, flurryEventParameters);

        // Mark a simple Omniture event and visualize the item being clicked by context data variable assignment
        TrackingHelper.getInstance().trackOmnitureEvent("checklistItemSet", omnitureEventParameters, source);
    }

    /**
     * Return whether or not a row exists for this value.<br/>
     * If no record exists, this is OK since <b>unchecked</b> is the default state.
     */
    @Override
    public boolean getChecklistItemState(long id) {
        synchronized (lock) {
            String key = Long.toString(id);
            return checked.getBoolean(key, false);
        }
    }

    /**
     * Allows Checklist to register to be alerted when items change on the underlying checklist table
     *
     * @param listener A checked listener to register for changes
     */
    public void registerCheckedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        synchronized (lock) {
            checked.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Allow a checked listener to be removed
     *
     * @param listener The checked listener to be removed
     */
    public void unregisterCheckedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        synchronized (lock) {
            checked.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Callers must hold lock; the count, the checked key and the timestamp must change together.
     */
    protected void checkItem(String itemId) {
        if (!checked.contains(itemId)) {
            ++checkedItemCount;
            SharedPreferencesCompat.apply(checked.edit().putBoolean(itemId, true));
            long now = CalendarHelper.getNow().getMillis();
            // keep timestamps unique, they are used as lookup keys; this is unlikely to loop
            while (modified.getAll().containsValue(now)) {
                now++;
            }
            SharedPreferencesCompat.apply(modified.edit().putLong(itemId, now));
        }
    }

    protected void uncheckItem(String itemId) {
        // Unchecking an absent item leaves the count untouched, so it cannot go below the stored
        // size.
        if (checked.contains(itemId)) {
            --checkedItemCount;
            SharedPreferencesCompat.apply(checked.edit().remove(itemId));
            SharedPreferencesCompat.apply(modified.edit().remove(itemId));
        }
    }

    protected List<Long> getSortedCheckedTimestamps() {
        // Assumes every value in the modified prefs is a Long, as written by checkItem.
        Collection<Long> unsortedTimestamps = (Collection<Long>) modified.getAll().values();
        List<Long> timestamps = new ArrayList<>(unsortedTimestamps);
        Collections.sort(timestamps);
        return timestamps;
    }

    public String getVersionName() {
        if (versionName == null) {
            // Caches the name; getPackageInfo returns null on NameNotFoundException, which would
            // throw here.
            versionName = getPackageInfo().versionName;
        }
        return versionName;
    }

    protected int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return packageInfo;
    }

    /**
     * @return the number of times the app has been used (without being uninstalled)
     */
    public int getAppUsageCount() {
        synchronized (lock) {
            return currentUsageCount;
        }
    }

    /**
     * @return true if user should see rate us prefs
     */
    public boolean isShowRatePreference() {
        synchronized (lock) {
            return preferences.getBoolean(SHOW_RATE_US_PREFS_KEY, true);
        }
    }

    /**
     * set true or false for show rate us prefs so user can disable it
     */
    public void setShowRatePreference(boolean showRatePref) {
        synchronized (lock) {
            SharedPreferencesCompat.apply(preferences.edit().putBoolean(SHOW_RATE_US_PREFS_KEY, showRatePref));
        }
    }

    /**
     * Increments app usage count (which is stored in shared preferences)
     */
    public void incrementAppUsageCount() {
        // Not under the lock, so concurrent calls can lose an increment.
        int usageCount = preferences.getInt(APP_USAGE_COUNT_PREFS_KEY, 0);
        ++usageCount;
        SharedPreferencesCompat.apply(preferences.edit().putInt(APP_USAGE_COUNT_PREFS_KEY, usageCount));
        currentUsageCount = usageCount;
    }

    protected void calculateCheckedItemCount() {
        // Counts every key in the checked prefs, all of which are checked items because unchecked
        // items are removed.
        checkedItemCount = checked.getAll().size();
    }

    public void addBabyPhoto(BabyPhoto babyPhoto) {
        if (babyPhoto.getMilestoneId() == null) {
            // A photo without a milestone gets one computed from the ref date and the current
            // time.
            babyPhoto.setMilestoneId(BabyPhoto.getMilestoneId(getRefDate(), CalendarHelper.getNow()));
        }
        BaseDatastore datastore = BaseDatastore.getInstance(this);
        datastore.addBabyPhoto(babyPhoto);
        broadcastNewBabyPhoto(babyPhoto);
    }

    private void broadcastNewBabyPhoto(BabyPhoto babyPhoto) {
        Intent i = new Intent("com.fenvetix.calendarapp.app.EXTRA_BABY_PHOTO_ADDED");
        i.putExtra("com.fenvetix.calendarapp.app.EXTRA_PHOTO_REF_URI", babyPhoto.getReferenceUri());
        sendBroadcast(i);
    }

}
