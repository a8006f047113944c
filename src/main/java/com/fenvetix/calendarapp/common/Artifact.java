package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One calendar item of a Day: an article, a checklist item, a fetal development page, a video or
 * a bookend. artifactType 2 and 3 are checklist items (3 has no category or teaser), 4 is an
 * image page, 5 a video, 6 a bookend and anything else an article.
 *
 * The stream layout is long id, int artifactType, the strings type, title, category, teaser, url,
 * thumbnail and videoInfo (each as an object, so null is kept), the ints daysIn, weeksIn,
 * monthsIn, dayOfWeek and stageId, then the ad keyword list.
 */
public class Artifact implements Serializable, Externalizable {

    /**
     * The stream layout comes from writeExternal, not from the fields. Changing the order or types
     * there means streams written with the old layout no longer read back.
     */
    private static final long serialVersionUID = 2;

    public int artifactType;
    public int monthsIn;

    private long mId;
    private String mType;
    private String mTitle;
    private String mCategory;
    private String mTeaser;
    private String mUrl;
    private String mThumbnail;
    private String mVideoInfo;
    private int mDaysIn;
    private int mWeeksIn;
    private int mDayOfWeek;
    private int mStageId;
    /**
     * Initialised here, so a new instance never has a null list. readExternal replaces it with the
     * list from the stream.
     */
    private List<AdKeywordPair> mAdKeywordList = new ArrayList<AdKeywordPair>();

    /**
     * Externalizable needs a public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public Artifact() {
    }

    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getTeaser() {
        return mTeaser;
    }

    public void setTeaser(String teaser) {
        this.mTeaser = teaser;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getVideoInfo() {
        return mVideoInfo;
    }

    public int getDaysIn() {
        return mDaysIn;
    }

    public void setDaysIn(int daysIn) {
        this.mDaysIn = daysIn;
    }

    public int getWeeksIn() {
        return mWeeksIn;
    }

    public void setWeeksIn(int weeksIn) {
        this.mWeeksIn = weeksIn;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.mDayOfWeek = dayOfWeek;
    }

    public int getStageId() {
        return mStageId;
    }

    public void setStageId(int stageId) {
        this.mStageId = stageId;
    }

    public boolean isChecklistArtifact() {
        // Type 3 is the checklist item without category or teaser.
        return 2 == artifactType || 3 == artifactType;
    }

    /**
     * Never null; empty when the artifact has no ad keywords.
     */
    public List<AdKeywordPair> getAdKeywordList() {
        return mAdKeywordList;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(mId);
        out.writeInt(artifactType);
        // Strings are written as objects rather than with writeUTF, so null values survive the
        // round trip.
        out.writeObject(mType);
        out.writeObject(mTitle);
        out.writeObject(mCategory);
        out.writeObject(mTeaser);
        out.writeObject(mUrl);
        out.writeObject(mThumbnail);
        out.writeObject(mVideoInfo);
        out.writeInt(mDaysIn);
        out.writeInt(mWeeksIn);
        out.writeInt(monthsIn);
        out.writeInt(mDayOfWeek);
        out.writeInt(mStageId);
        // Copied into an ArrayList, so the stream always holds the same list class, whatever list
        // the field holds.
        out.writeObject(new ArrayList<AdKeywordPair>(mAdKeywordList));
    }

    /**
     * This must read the same fields, in the same order and types, as writeExternal writes them.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mId = in.readLong();
        artifactType = in.readInt();
        mType = (String) in.readObject();
        mTitle = (String) in.readObject();
        mCategory = (String) in.readObject();
        mTeaser = (String) in.readObject();
        mUrl = (String) in.readObject();
        mThumbnail = (String) in.readObject();
        mVideoInfo = (String) in.readObject();
        mDaysIn = in.readInt();
        mWeeksIn = in.readInt();
        monthsIn = in.readInt();
        mDayOfWeek = in.readInt();
        mStageId = in.readInt();
        // writeExternal always writes a list, so a stream it wrote gives back a non-null list.
        mAdKeywordList = (List<AdKeywordPair>) in.readObject();
    }

    /**
     * An ad targeting key and value sent with the ads on the artifact's detail page.
     */
    public static class AdKeywordPair implements Serializable {

        private static final long serialVersionUID = 2;

        private String mName;
        private String mValue;

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}
