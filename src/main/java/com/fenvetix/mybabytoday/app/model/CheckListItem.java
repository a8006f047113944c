/*
 * Represents a checklist entry with a name, a description and a done flag. It can be tied to an
 * artifact through artifactId. Equality, hashing and ordering all use artifactId alone.
 */
package com.fenvetix.mybabytoday.app.model;

import com.fenvetix.calendarapp.util.CalendarHelper;

import java.io.Serializable;

public class CheckListItem implements Comparable<CheckListItem>, Serializable {
    private Long artifactId;
    private String activityName;
    private String description;
    private boolean done;
    private Long uniqueId;

    public CheckListItem() {
        // uniqueId takes the current time in milliseconds from CalendarHelper when the item is
        // created.
        uniqueId = CalendarHelper.getNowMillis();
    }

    public CheckListItem(Long _id, String _activityName) {
        this();
        artifactId = _id;
        activityName = _activityName;
    }

    public Long getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(Long artifactId) {
        this.artifactId = artifactId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public boolean isArtifact() {
        // True only for a non-null, positive id; a zero or negative id counts as no artifact.
        return artifactId != null && artifactId > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CheckListItem that = (CheckListItem) o;

        // Only artifactId is compared, so items that differ in name, description, done or uniqueId
        // are still equal. Two items whose artifactId is null are also equal.
        if (artifactId != null ? !artifactId.equals(that.artifactId) : that.artifactId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return artifactId != null ? artifactId.hashCode() : 0;
    }

    @Override
    public int compareTo(CheckListItem another) {
        // Sorts in descending artifactId order. For items with ids 3 and 7, comparing the id-3
        // item to the id-7 item gives 7.compareTo(3), which is positive, so the id-7 item sorts
        // first.
        return another.artifactId.compareTo(artifactId);
    }
}
