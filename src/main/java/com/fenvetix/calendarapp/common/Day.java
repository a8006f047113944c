/*
 * Represents one calendar day: its artifacts, its position counters within a stage, and a date
 * from which day, month and year fields and a formatted string are derived. Only sort order, stage
 * id, daysIn, daysToGo and the artifact list pass through writeExternal and readExternal. After
 * reading, the date fields, formatted date and monthsIn therefore hold defaults. Equality rests
 * only on daysIn.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class Day implements Serializable, Externalizable {

    private static final long serialVersionUID = 2;

    /**
     * Starts empty but is replaced wholesale by readExternal with the deserialized list.
     */
    private List<Artifact> mArtifacts = new ArrayList<Artifact>();

    private int mSortOrder;
    private int mStageId;
    private int mDaysIn;
    private int mDaysToGo;
    private int mMonthsIn;


    private DateTime mDate;
    private DateTimeFormatter mFormatter;

    private int mDayOfWeek;
    private int mDayOfMonth;
    private int mMonth;
    private int mYear;

    private String mFormattedDate;

    public void addArtifact(Artifact a) {
        mArtifacts.add(a);
    }

    public List<Artifact> getArtifacts() {
        return mArtifacts;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setStageId(int stageId) {
        this.mStageId = stageId;
    }

    public int getStageId() {
        return mStageId;
    }

    public void setDaysIn(int daysIn) {
        this.mDaysIn = daysIn;
    }

    public int getDaysIn() {
        return mDaysIn;
    }

    public void setDaysToGo(int daysToGo) {
        this.mDaysToGo = daysToGo;
    }

    public int getDaysToGo() {
        return mDaysToGo;
    }

    public void setMonthsIn(int monthsIn) {
        this.mMonthsIn = monthsIn;
    }
  
 
    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public int getMonth() {
        return mMonth;
    }


    public int getMonthsIn() {

        return mMonthsIn;
    }

    public int getYear() {
        return mYear;
    }


    public void setDate(DateTime date) {
        // Copies the calendar fields out of the date so the getters need not call into it. The
        // formatted date is refreshed here only if a formatter was set earlier.
        mDate = date;
        mDayOfWeek = date.getDayOfWeek();
        mDayOfMonth = date.getDayOfMonth();
        mMonth = date.getMonthOfYear();
        mYear = date.getYear();
        if (mFormatter != null) {
            mFormattedDate = mFormatter.print(mDate);
        }
    }

    public DateTime getDate() {
        return mDate;
    }

    public void setDateFormatter(DateTimeFormatter formatter) {
        mFormatter = formatter;
        // Together with setDate, this fills the formatted date whichever of the two is called
        // last, once both are set.
        if (mDate != null) {
            mFormattedDate = formatter.print(mDate);
        }
    }

    public String getFormattedDate() {
        return mFormattedDate;
    }

    private DateTimeFormatter formatter;

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(mSortOrder);
        out.writeInt(mStageId);
        out.writeInt(mDaysIn);
        out.writeInt(mDaysToGo);
        // The count goes before the list but readExternal discards it. Write and read must keep
        // these fields in the same order.
        out.writeInt(mArtifacts.size());
        out.writeObject(mArtifacts);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mSortOrder = in.readInt();
        mStageId = in.readInt();
        mDaysIn = in.readInt();
        mDaysToGo = in.readInt();
        in.readInt();
        mArtifacts = (List<Artifact>) in.readObject();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Day))
            return false;
        Day other = (Day) obj;
        // Two days with the same daysIn are equal even if their dates or artifacts differ.
        if (this.mDaysIn != other.mDaysIn)
            return false;
        return true;
    }

}
