/*
 * Holds pregnancy content as a list of weeks. enhance stamps each week, day and artifact with
 * running pregnancy counters, drops video artifacts for one locale, and marks each week by whether
 * any remaining artifact is a checklist item. Serialization adds a leading long before the base
 * stage content fields.
 */
package com.fenvetix.calendarapp.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class PregnancyStageContent extends StageContent<Week> implements Serializable, Externalizable {

    private static final long serialVersionUID = 2;

    public List<Week> getWeeks() {
        return getCalendarContainerList();
    }

    public PregnancyStageContent enhance(String locale) {
        // Every day keeps daysIn plus daysToGo at 280. For example, the first day gets 14 and 266,
        // and the eighth gets 21 and 259.
        int daysInPregnancy = 14; //counting starts at week 2, day 14
        int weeksInPregnancy = 2;
        int daysToGo = 266;

        System.out.println("enhanceStageContent locale: " + locale);
        boolean hasChecklistArtifact;

        for (Week week : getCalendarContainerList()) {
            hasChecklistArtifact = false;

            week.setWeeksInPregnancy(weeksInPregnancy);
            for (Day day : week.getDays()) {
                day.setDaysIn(daysInPregnancy);
                day.setDaysToGo(daysToGo);

                for (Iterator<Artifact> iter = day.getArtifacts().iterator(); iter.hasNext(); ) {
                    Artifact artifact = iter.next();
                    if ("video".equals(artifact.getType()) && "zh_CN".equals(locale)) { //videos are dropped for the zh_CN locale
                        // Removing through the iterator avoids ConcurrentModificationException.
                        // The continue keeps removed videos from setting the checklist flag.
                        iter.remove();
                        continue;
                    }

                    artifact.setDayOfWeek(day.getDayOfWeek());
                    artifact.setWeeksIn(weeksInPregnancy);
                    artifact.setDaysIn(daysInPregnancy);
                    if (artifact.isChecklistArtifact()) {
                        hasChecklistArtifact = true;
                    }
                }
                daysInPregnancy++;
                daysToGo--;
            }
            if (!hasChecklistArtifact) {
                System.out.println("Week " + weeksInPregnancy + " has NO checklist artifact");
            }
            week.hasChecklistArtifact = hasChecklistArtifact;
            weeksInPregnancy++;
        }
        // Undoes the final increments so the log shows the last week number, the last daysIn and
        // the last daysToGo.
        System.out.println((weeksInPregnancy - 1) + " " + (daysInPregnancy - 1) + " " + (daysToGo + 1));
        return this;

    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(serialVersionUID);
        super.writeExternal(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Discards the leading long that writeExternal writes.
        in.readLong();
        super.readExternal(in);
    }

}
