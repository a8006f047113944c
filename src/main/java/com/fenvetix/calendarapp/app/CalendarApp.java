/*
 * Declares the app-wide calendar services: the reference date, the injector, per-artifact
 * checklist state, locale helpers, the current container and day, stage content, the notification
 * click action, resume handling, date validation and user data reset. BookendListItem reaches it
 * by casting the application context.
 */
package com.fenvetix.calendarapp.app;

import com.fenvetix.app.LocaleUtils;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.CalendarContainer;
import com.fenvetix.calendarapp.common.ContainerAndDay;
import com.fenvetix.calendarapp.common.StageContent;
import com.google.inject.Injector;

import org.joda.time.DateTime;

public interface CalendarApp {

    DateTime getRefDate();

    Injector getInjector();

    boolean getChecklistItemState(long artifactID);

    void setChecklistItemState(Artifact artifact, boolean value, Object source);

    LocaleUtils getLocaleUtils();

    ContainerAndDay getCurrentContainerAndDay(boolean ignoreWeeksOut);

    StageContent<? extends CalendarContainer> getStageContent();

    String getNotificationClickAction();

    void onAppResume();

    boolean validateToday();

    void resetAllUserData();
}
