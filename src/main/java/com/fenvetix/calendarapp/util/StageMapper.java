package com.fenvetix.calendarapp.util;

import com.fenvetix.calendarapp.common.ContainerAndDay;
import com.fenvetix.calendarapp.common.StageContent;

/**
 * Abstraction that tells the current position of a baby in relation to a given
 * mother, and vice-versa.
 * 
 */
public interface StageMapper {

    public StageContent<?> getStageContent();

    /**
     * The daysIn of the last day that has content.
     */
    public int getLastDaysIn();

    /**
     * True when today is before the first day that has content.
     */
    public boolean isNotBorn();

    /**
     * True when today is after the last day that has content.
     */
    public boolean isTooOld();

    /**
     * The container and day for today; null when out of range, unless lenient, which clamps to
     * the first or last day.
     */
    public ContainerAndDay getMonthAndDay(boolean lenient);

    public int getDaysIn();
}
