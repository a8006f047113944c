/*
 * Wraps one stage content object for serialization, writing a long version marker ahead of it.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class Payload implements Serializable, Externalizable {

    private static final long serialVersionUID = 2;

    private StageContent<? extends CalendarContainer> stageContent;

    public void setStageContent(StageContent<? extends CalendarContainer> stageContent) {
        this.stageContent = stageContent;
    }

    public StageContent<? extends CalendarContainer> getStageContent() {
        return stageContent;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The reader consumes this long and ignores its value, but removing it would shift every
        // field that follows in the stream.
        out.writeLong(serialVersionUID);
        out.writeObject(stageContent);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readLong();
        stageContent = (StageContent<? extends CalendarContainer>) in.readObject();
    }

}
