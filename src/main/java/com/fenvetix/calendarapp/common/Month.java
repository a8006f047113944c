/*
 * A calendar container whose sequence number is its age in months. It serializes that age followed
 * by the base container fields.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class Month extends CalendarContainer implements Serializable, Externalizable {

    private static final long serialVersionUID = 2;

    private int ageInMonths;

    /**
     * BabyStageContent.enhance sets this to the month's zero-based position in the list.
     */
    public void setAgeInMonths(int ageInMonths) {
        this.ageInMonths = ageInMonths;
    }

    public int getAgeInMonths() {
        return ageInMonths;
    }

    public int getSequenceNumber() {
        return getAgeInMonths();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // Written before the base fields, so readExternal must read it first as well.
        out.writeInt(ageInMonths);
        super.writeExternal(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ageInMonths = in.readInt();
        super.readExternal(in);
    }

}
