/*
 * Checks two things on Artifact: that the fields it carries survive Java serialization inside a
 * Day, and that BabyStageContent.sanitize cleans an artifact's text when it reaches the artifact
 * through a Month and a Day.
 */
package com.fenvetix.calendarapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ArtifactTest {

    /**
     * Serializes the Day into memory and reads it back, so the copy holds only what the classes'
     * own serialization writes and reads.
     */
    private static Day roundTrip(Day day) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(day);
        // Closing flushes the stream's buffered bytes into the array; without it toByteArray could
        // return a truncated stream.
        out.close();
        return (Day) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void theFieldsTheBabyAppReadsSurviveTheContentStream() throws Exception {
        Artifact a = new Artifact();
        // artifactType is a plain field; 3 is the value that the isChecklistArtifact check below
        // expects to count as a checklist.
        a.artifactType = 3;
        a.monthsIn = 2;
        a.setTitle("Schedule the 2-month checkup");
        a.setCategory("Checklist");
        a.setDaysIn(61);
        a.setWeeksIn(8);
        a.setDayOfWeek(4);
        a.setStageId(7);
        Day day = new Day();
        day.addArtifact(a);

        Artifact read = roundTrip(day).getArtifacts().get(0);

        assertEquals(3, read.artifactType);
        assertTrue(read.isChecklistArtifact());
        assertEquals(2, read.monthsIn);
        assertEquals("Schedule the 2-month checkup", read.getTitle());
        assertEquals("Checklist", read.getCategory());
        // The teaser was never set and must come back as null, not as an empty string.
        assertNull(read.getTeaser());
        assertEquals(61, read.getDaysIn());
        assertEquals(8, read.getWeeksIn());
        assertEquals(7, read.getStageId());
        // An artifact without ad keywords must come back with an empty list rather than null.
        assertEquals(0, read.getAdKeywordList().size());
    }

    @Test
    public void sanitizeKeepsOneSpaceBetweenWords() throws Exception {
        Artifact a = new Artifact();
        a.setTitle("Tummy  time");
        a.setCategory("Play");
        a.setTeaser("Lay your baby down.  <b>Stay</b>   close.");
        Day day = new Day();
        day.addArtifact(a);
        Month month = new Month();
        month.addDay(day);
        BabyStageContent content = new BabyStageContent();
        // sanitize is called on the content, so the artifact has to sit inside a Month and a Day
        // for it to be reached.
        content.addCalendarContainer(month);

        content.sanitize();

        assertEquals("Tummy time", a.getTitle());
        // The bold tags are removed, and each run of spaces, including those left beside a removed
        // tag, becomes one space.
        assertEquals("Lay your baby down. Stay close.", a.getTeaser());
    }
}
