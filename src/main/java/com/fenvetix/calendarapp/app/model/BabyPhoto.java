/*
 * Models one photo tied to a milestone number, with up to three image URIs and a creation
 * timestamp, and orders photos for display. Equality and hashing follow referenceUri, while
 * compareTo orders by milestone and then creation time, so two photos can compare as 0 without
 * being equal. The static getMilestoneId turns a photo's date, measured from a start date, into a
 * milestone number from 0 to 13.
 */
package com.fenvetix.calendarapp.app.model;

import com.fenvetix.calendarapp.util.CalendarHelper;

import java.io.Serializable;

import org.joda.time.DateTime;

public class BabyPhoto implements Comparable<BabyPhoto>, Serializable {

    private Integer milestoneId;

    private String referenceUri; // The original device image. May not be set.

    private String uri; // A full size internal image uri.

    private String thumbUri;

    /**
     * Set when the object is built, from CalendarHelper.getNowMillis(). compareTo uses it to break
     * ties within one milestone.
     */
    private Long createTime = CalendarHelper.getNowMillis();

    private Boolean isDeleted = false;

    public BabyPhoto() {
    }

    public Integer getMilestoneId() {
        return milestoneId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setMilestoneId(Integer milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getReferenceUri() {
        return referenceUri;
    }

    public void setReferenceUri(String referenceUri) {
        this.referenceUri = referenceUri;
    }

    /**
     * This overload is not the Comparable method. It compares referenceUri with a raw string
     * through String.compareTo.
     */
    public int compareTo(String aString) {
        return this.referenceUri.compareTo(aString);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BabyPhoto photo = (BabyPhoto) o;

        // Equality and hashCode both use only referenceUri.
        return referenceUri != null ? referenceUri.equals(photo.referenceUri) : photo.referenceUri == null;
    }

    @Override
    public int hashCode() {
        return referenceUri != null ? referenceUri.hashCode() : 0;
    }

    @Override
    public int compareTo(BabyPhoto babyPhoto) {
	    // When both milestones are null the photos compare as equal.
	    if(getMilestoneId() == null) {
		    return babyPhoto.getMilestoneId() == null ? 0 : -1;
	    }

	    // A photo with a milestone sorts after one without, mirroring the -1 above.
	    if(babyPhoto.getMilestoneId() == null) {
		    return 1;
	    }

        // The arguments are reversed, so the order is descending. Milestone 5 sorts before
        // milestone 2, and within one milestone the later createTime comes first.
        int result = babyPhoto.getMilestoneId().compareTo(this.getMilestoneId());
        return result == 0 ? babyPhoto.getCreateTime().compareTo(this.getCreateTime()) : result;
    }

    @Override
    public String toString() {
        return "BabyPhoto{" +
                "milestoneId=" + milestoneId +
                ", createTime=" + createTime +
                '}';
    }

    public static Integer getMilestoneId(DateTime lastPeriodDate, DateTime photoDate) {
        // Days are fractional: 45.5 falls in the window for i = 1 (30 to under 60) and gives 2.
        // The loop covers 0 to under 360 days, so 360 days or more gives 13.
        long diff = photoDate.getMillis() - lastPeriodDate.getMillis();
        double daysFromDueDate = diff / (1000.0 * 60 * 60 * 24);

        if (daysFromDueDate < 0) {
            return 0; // before any milestone photo.
        }

        // one milestone per 30-day period
        for (int i = 0; i < 12; i++) {
            if (daysFromDueDate >= (i * 30) && daysFromDueDate < ((i + 1) * 30)) {
                return i + 1;
            }
        }

        return 13; // after the last milestone photo.
    }
}
