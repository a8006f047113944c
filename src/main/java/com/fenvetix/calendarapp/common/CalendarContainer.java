/*
 * Base for calendar groupings such as Month, each owning an ordered list of days plus a stage id,
 * a sort order and a checklist flag. Subclasses supply a sequence number and call writeExternal
 * and readExternal from their own versions, which fixes the field order the two methods must
 * share.
 */
package com.fenvetix.calendarapp.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class CalendarContainer implements Serializable {

    private static final long serialVersionUID = 2;

    protected List<Day> days = new ArrayList<Day>();

    public boolean hasChecklistArtifact;
    private int sortOrder;
    private int stageId;

    public void setHasChecklistArtifact(boolean hasChecklistArtifact) {
        this.hasChecklistArtifact = hasChecklistArtifact;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getStageId() {
        return stageId;
    }

    public List<Day> getDays() {
        return days;
    }

    public void addDay(Day day) {
        days.add(day);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(stageId);
        out.writeInt(sortOrder);
        out.writeBoolean(hasChecklistArtifact);
        // The size is written before the list, but readExternal reads and discards it; the list
        // object itself carries the days.
        out.writeInt(days.size());
        out.writeObject(days);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        stageId = in.readInt();
        sortOrder = in.readInt();
        hasChecklistArtifact = in.readBoolean();
        in.readInt();
        days = (List<Day>)in.readObject();
    }

    /**
     * Month implements this as its age in months.
     */
    public abstract int getSequenceNumber();

}
