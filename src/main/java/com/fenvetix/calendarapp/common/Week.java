/*
 * A calendar container keyed by its week of pregnancy, which it also reports as its sequence
 * number. When externalized, that week number goes into the stream before the inherited fields.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class Week extends CalendarContainer implements Serializable, Externalizable {
  private static final long serialVersionUID = 2L;
  
  private int weeksInPregnancy;
  
  
  @Override
  public int getSequenceNumber() {
    return getWeeksInPregnancy();
  }
  
  
  public void setWeeksInPregnancy(final int weeksInPregnancy) {
    this.weeksInPregnancy = weeksInPregnancy;
  }
  
  
  public int getWeeksInPregnancy() {
    return weeksInPregnancy;
  }
  
  
  @Override
  public void writeExternal(final ObjectOutput out) throws IOException {
    // Written before the superclass data; readExternal reads the two parts back in the same order.
    out.writeInt(weeksInPregnancy);
    super.writeExternal(out);
  }
  
  
  @Override
  public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
    weeksInPregnancy = in.readInt();
    super.readExternal(in);
  }
  
}
