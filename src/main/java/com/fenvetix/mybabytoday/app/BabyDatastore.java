/*
 * Keeps this app's local data as JSON strings or flags in the preferences store reached through
 * getPrefs and getEditor: checklist items, recent web search terms, per-month photo counters and a
 * photo migration flag. Checklist writes read the stored list, change it and write it back.
 * persistCheckListItems merges the given items with the stored ones and gives any item without an
 * artifact id a negative placeholder id. Search terms are kept as a stack of at most ten, newest
 * last, and handed out newest first. getNotificationData fills in and saves defaults when the base
 * class returns none.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Context;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.NotificationData;
import com.fenvetix.calendarapp.app.SearchDatastore;
import com.fenvetix.mybabytoday.app.model.CheckListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class BabyDatastore extends BaseDatastore implements SearchDatastore {

    @Override
    protected String getPrefsName() {
        return DATASTORE_PREFNAME;
    }

    public static BabyDatastore getInstance(Context ctx) {
        return (BabyDatastore)BaseDatastore.getInstance(ctx);
    }

    @Override
    public synchronized void resetAllData() {
        super.resetAllData();
    }

    public static enum CommunityDefault {
        COMMUNITY_HOME,
        BIRTH_CLUB
    }

    private static final String DATASTORE_PREFNAME = "BABY";

    private static final String DEVICE_CHECKLIST_ITEMS = "DeviceCheckListItems";

    public synchronized List<CheckListItem> getCheckListItems() {
        // Each call parses the stored JSON anew, so callers get fresh objects whose changes reach
        // storage only through the write methods below.
        return new ArrayList<CheckListItem>(getCheckListItemsList());
    }

    private static final int RECENT_SEARCH_TERMS_LENGTH = 10;

    private List<CheckListItem> getCheckListItemsList() {
        Type checkListItemListType = new TypeToken<List<CheckListItem>>() {}.getType();
        String checkListItemsString;
        // With nothing stored, the default "[]" yields an empty list.
        checkListItemsString = getPrefs().getString(DEVICE_CHECKLIST_ITEMS, "[]");
        Gson gson = getGson();
        return gson.fromJson(checkListItemsString, checkListItemListType);
    }

    /**
     * Assigns successive placeholder artifact ids to the checklist items whose id is null.
     */
    private List<CheckListItem> getChecklistItemsCorrectedForArtifactId (List<CheckListItem> checkList) {
        // Example: in a list of three where only index 1 lacks an id, the first loop builds -10001
        // and the second loop gives it to that item.
        List<Long> negativeArtifactIds = new ArrayList<Long>();

        //create a list of unique negative ids, one per item without an id
        for (int i = 0; i < checkList.size(); i++) {
            CheckListItem cli = checkList.get(i);
            if (cli.getArtifactId() == null) {
                // For index 3 this gives -10003: negative like every custom item's id, and unique
                // within one list since ids follow list positions.
                Long artifactId = Long.valueOf(-10000 - i);
                negativeArtifactIds.add(artifactId);
            }
        }

        //assign the ids to the items that have none
        for (CheckListItem cli2 : checkList) {
            if (cli2.getArtifactId() == null) {
                // Ids are handed out in list order, so each item without one receives the id built
                // from its own position.
                cli2.setArtifactId(negativeArtifactIds.get(0));
                negativeArtifactIds.remove(0);
            }
        }

        // The items are changed in place, and the same list object is returned.
        return checkList;
    }

    public synchronized void persistCheckListItems(List<CheckListItem> checkListItems) {
        // The given items are added first. A HashSet keeps the element already present when an
        // equal one is added, so given versions win over stored items that CheckListItem.equals
        // treats as the same. The saved JSON drops duplicates and does not keep list order.
        Set<CheckListItem> set = new HashSet<CheckListItem>();
        set.addAll(getChecklistItemsCorrectedForArtifactId(checkListItems));
        set.addAll(getChecklistItemsCorrectedForArtifactId(getCheckListItemsList()));
        Gson gson = getGson();
        getEditor().putString(DEVICE_CHECKLIST_ITEMS, gson.toJson(set)).commit();
    }

    public synchronized void addCheckListItem(CheckListItem checkListItem) {
        List<CheckListItem> checkListItems = getCheckListItemsList();
        checkListItems.add(checkListItem);
        persistCheckListItems(checkListItems);
    }

    public synchronized void replaceCheckListItem(CheckListItem checkListItem) {
        List<CheckListItem> checkListItems = getCheckListItemsList();

        // Copies name, description and done state onto each stored item with the same artifact id.
        // An item whose id is null never matches.
        for (CheckListItem item : checkListItems) {
            if (item.getArtifactId() != null) {
                if (item.getArtifactId().equals(checkListItem.getArtifactId())) {
                    item.setActivityName(checkListItem.getActivityName());
                    item.setDescription(checkListItem.getDescription());
                    item.setDone(checkListItem.isDone());
                }
            }
        }
        persistCheckListItems(checkListItems);
    }


    public synchronized void removeCheckListItem(CheckListItem checkListItem) {
        List<CheckListItem> allItems = getCheckListItemsList();
        // Written straight back rather than through persistCheckListItems, because that merge with
        // the stored list would add the removed item again.
        allItems.remove(checkListItem);
        Gson gson = getGson();
        getEditor().putString(DEVICE_CHECKLIST_ITEMS, gson.toJson(allItems)).commit();
    }

    public synchronized void toggleCheckListItem(CheckListItem checkListItem) {
        List<CheckListItem> allItems = getCheckListItemsList();

        // Finds the stored copy by equality, flips its done flag and saves it through the merge.
        int index = allItems.indexOf(checkListItem);
        CheckListItem savedItem = allItems.get(index);
        savedItem.setDone(!savedItem.isDone());
        persistCheckListItems(allItems);
    }

    @Override
    public synchronized NotificationData getNotificationData() {
        NotificationData nd = super.getNotificationData();

       // The defaults are last day 0, last calendar container 0 and the weekly-then-monthly
       // preference. They are saved so later calls read them back.
       if (nd == null) {
           nd = new NotificationData();
           nd.setLastDaySent(0);
           nd.setLastCalContainerSent(0);
           nd.setPreference(NotificationData.PREF_WEEKLY_THEN_MONTHLY);

           persistNotificationData(nd);
       }
        return nd;
    }

    private static final String  RECENT_WEB_SEARCH_TERMS = "RECENT_WEB_SEARCH_TERMS";
    @Override
    public List<String> getRecentWebSearchTerms() {
        List<String> items = new ArrayList<String>(getRecentWebSearchTermsImpl());
        // The stack holds the newest term last, and reversing puts it first. Example: a stored [a,
        // b, c] is returned as [c, b, a].
        Collections.reverse(items);
        return items;
    }

    private Stack<String> getRecentWebSearchTermsImpl() {
        Type recentTermsType = new TypeToken<Stack<String>>() {}.getType();
        Gson gson = new Gson();
        String recentTermsJson = getPrefs().getString(RECENT_WEB_SEARCH_TERMS, "[]");
        return gson.fromJson(recentTermsJson, recentTermsType);
    }

    @Override
    public void addRecentWebSearchTerm(String term) {
        Stack<String> recentSearchTerms = getRecentWebSearchTermsImpl();
        // Removing an existing copy moves a repeated term to the top instead of listing it twice.
        recentSearchTerms.remove(term);
        // The oldest term, at the bottom of the stack, makes room for the new one.
        while (recentSearchTerms.size() > (RECENT_SEARCH_TERMS_LENGTH - 1)) recentSearchTerms.remove(0);
        // At most nine terms remain before the push, so the saved stack never holds more than ten.
        recentSearchTerms.push(term);
        Gson gson = new Gson();
        getEditor().putString(RECENT_WEB_SEARCH_TERMS, gson.toJson(recentSearchTerms)).commit();
    }

    @Override
    public void clearRecentWebSearchTerms() {
        Gson gson = new Gson();
        Stack<String> recentSearchTerms = new Stack<String>();
        getEditor().putString(RECENT_WEB_SEARCH_TERMS, gson.toJson(recentSearchTerms)).commit();
    }

    private static final String BABY_PHOTOS_COUNTER_MAP = "BABY_PHOTOS_COUNTER_MAP";
    private static final String BABY_PHOTOS_MIGRATED ="BABY_PHOTOS_MIGRATED";

    public void setBabyPhotosMigrated(boolean migrated) {
        getEditor().putBoolean(BABY_PHOTOS_MIGRATED,migrated).commit();
    }

    public boolean getBabyPhotosMigrated() {
        return getPrefs().getBoolean(BABY_PHOTOS_MIGRATED, false);
    }

    /**
     * Returns the month's current photo number and saves that number plus one. Months outside 1 to
     * 12 get -1, and nothing is saved for them. Example: the first call for month 3 returns 1 and
     * stores 2.
     */
    public int getNextMemoryIndex(int month) {
        Gson gson = new Gson();
        Type mapType = new TypeToken<HashMap<Integer, Integer>>() {}.getType();

        String string = getPrefs().getString(BABY_PHOTOS_COUNTER_MAP, "");
        HashMap<Integer,Integer> memoryIndexMap = gson.fromJson(string, mapType);
        // When no usable map is stored, each month from 1 to 12 starts at 1.
        if (memoryIndexMap == null || memoryIndexMap.isEmpty()) {
            memoryIndexMap = new HashMap<Integer,Integer>(12);
            for (int i = 1; i < 13; i++) {
                memoryIndexMap.put(i,1);
            }
        }

        int returnValue = -1;

        if (memoryIndexMap.keySet().contains(month)) {
            returnValue = memoryIndexMap.get(month);
            memoryIndexMap.put(month, returnValue + 1);
            getEditor().putString(BABY_PHOTOS_COUNTER_MAP, gson.toJson(memoryIndexMap)).commit();

        }


        return returnValue;
    }

    /**
     * A new path in the app's private files for a downloaded profile picture. The name contains
     * "babyphoto", so resetAllUserData deletes the file.
     */
    public static String getNewBabyProfileBitmapFilePath(Context ctx) {
        return new File(ctx.getFilesDir(), "babyphoto_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
