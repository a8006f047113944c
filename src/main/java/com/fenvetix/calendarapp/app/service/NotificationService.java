package com.fenvetix.calendarapp.app.service;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.NotificationData;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.CalendarApp;
import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.ContainerAndDay;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.util.CalendarHelper;

/**
 * Handles one intent at a time on a worker thread; the action extra picks check-and-send, forced
 * send, or cancel.
 */
public class NotificationService extends IntentService {
	
	public static final String EXTRA_ACTION = "extra_action";
	public static final int ACTION_PROCESS = 0x000;
	public static final int ACTION_DO_NOW = 0x001;
	public static final int ACTION_CANCEL = 0x002;
	
	public NotificationService() {
		super(NotificationService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    // An intent without the extra is treated as a routine scheduled check.
	    int action = intent.getIntExtra(EXTRA_ACTION, ACTION_PROCESS);
		switch(action) {
	    case ACTION_PROCESS:
		    processRequest(false);
	        break;
	        
	    case ACTION_DO_NOW:
		    processRequest(true);
	        break;
	        
	    case ACTION_CANCEL:
		    cancelNotification();
	        break;

		}
	}

	/**
	 * doItNow is passed both to pick the calendar entry and to skip the time and preference
	 * checks.
	 */
	public void processRequest(boolean doItNow) {
		Application app = getApplication();
		BaseDatastore db = getBaseDatastore();
		NotificationData nd = db.getNotificationData();
		
		// should we send notification?
		ContainerAndDay calEntry = ((CalendarApp) app).getCurrentContainerAndDay(doItNow);
		boolean send = checkIsTimeToSendNotification(doItNow, calEntry, nd);
		
		// Cancel, show, then record the send, so only one notification with id 1 exists and the
		// next hourly run does not repeat it.
		if(send) {
			// blow away any existing notification
			cancelNotification();
			
			// display notification
			doSendNotification(calEntry, nd);
				
			// mark the send in notification data
			markNotificationSent(calEntry, nd);
		}
	}

	private void doSendNotification(ContainerAndDay calEntry, NotificationData nd) {
		Day aDay = calEntry.getDay();

		String teaser = null;
		String category = null;
		Artifact artifactToPush = null;
		
		// search for item with teaser
		for(Artifact a: aDay.getArtifacts()) {
			// A teaser is preferred; its HTML is stripped to plain text before display.
			if(null != a.getTeaser() && 0 < a.getTeaser().length()) {
				final Spanned s = Html.fromHtml(a.getTeaser());
				teaser = s.toString();
				category = a.getCategory();
				artifactToPush = a;
				break;
			}
		}
		
		// otherwise search for item with title
		if(null == teaser) {
			for (Artifact a : aDay.getArtifacts()) {
				if (null != a.getTitle() && 0 < a.getTitle().length()) {
					teaser = a.getTitle();
					category = a.getCategory();
					artifactToPush = a;
					break;
				}
			}
		}

		// build notification; preference 1 = daily, 2 = weekly, 3 = mixed
		String notificationTitle = null;
		// Preference 0 or any other value leaves the title null.
		switch(nd.getPreference()) {
		case 1:
			notificationTitle = getString(R.string.notification_daily_title, calEntry.getCalendarContainer().getSequenceNumber(), category);
			break;
			
		case 2:
			notificationTitle = getString(R.string.notification_weekly_title, calEntry.getCalendarContainer().getSequenceNumber());
			break;
			
		case 3:
            if(dayIsWithinWeeklies(aDay)) {
    			// Integer division already truncates, so floor changes nothing; e.g. 20 days in
    			// gives week 2.
    			notificationTitle = getString(R.string.notification_weekly_title, (int) Math.floor(calEntry.getDay().getDaysIn() / 7));
            } else {
    			notificationTitle = getString(R.string.notification_monthly_title, calEntry.getCalendarContainer().getSequenceNumber(), category);
            }
			break;
		}

		Intent launchPregnancyTrackerIntent = new Intent(((CalendarApp) getApplication()).getNotificationClickAction());
		launchPregnancyTrackerIntent.putExtra("messageName", "Weekly Development");
		launchPregnancyTrackerIntent.putExtra("extra_weeks_in_sequence", calEntry.getCalendarContainer().getSequenceNumber());
		if(null != artifactToPush) {
			launchPregnancyTrackerIntent.putExtra("extra_artifact_id", artifactToPush.getId());
		}
		// FLAG_UPDATE_CURRENT replaces the extras of any earlier launch intent with these.
		PendingIntent pendingLaunch = PendingIntent.getActivity(this, 0, launchPregnancyTrackerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent deleteIntent = new Intent("com.fenvetix.app.notification.DELETE");
		deleteIntent.putExtra("messageName", "Weekly Development");
		deleteIntent.putExtra("EXTRA_SEND_ACTION_IN_DELETE", ((CalendarApp) getApplication()).getNotificationClickAction());
		// FLAG_UPDATE_CURRENT replaces the extras of any earlier delete intent with these.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.tree_icon)
		        .setColor(getResources().getColor(R.color.notification_background))
		        .setContentTitle(notificationTitle)
		        .setContentText(teaser)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(teaser))
		        .setWhen(System.currentTimeMillis())
				.setContentIntent(pendingLaunch)
		        .setDeleteIntent(deletePendingIntent);
		// The fixed id 1 must match cancelNotification so each new notification replaces the last.
		getNotificationManager().notify(1, mBuilder.build());
	}

	/*
	 * We want to send notifications around 9am every day.  
	 * We also want to ensure that (1) If we're in weekly mode that every week a notification gets sent and (2) 
	 * if we're in daily mode that every day gets sent
	 * To compensate, we'll schedule the service to run every hour and try to calculate
	 * when we've passed into the next week and therefore want notification issued.
	 */
	boolean checkIsTimeToSendNotification(boolean doItNow, ContainerAndDay calEntry, NotificationData nd) {
		// if there's no current calendar entry, we can't send notification
		boolean send = false;
		if(null == calEntry) {
			send = false;
		}
		// if we're in immediate mode, send right away
		else if(doItNow) {
			send = true;
		}
		else {		
			// if it's between 9am and 7pm
			int hourOfDay = CalendarHelper.getNow().getHourOfDay();
			// Only hours 9 through 18 qualify; with hourly runs the first run after 9am usually
			// sends.
			if(9 <= hourOfDay && 19 > hourOfDay) {
				// in weekly mode, send if the container is higher
				// than the last sequence sent and it's the first day of the container
				if(2 == nd.getPreference() &&
				   nd.getLastCalContainerSent() < calEntry.getCalendarContainer().getSequenceNumber() &&
				   1 == calEntry.getDay().getSortOrder()) {
					send = true;
				}
				// in daily mode, send if the day is higher
				// than the last day sent
				else if(1 == nd.getPreference() &&
					    nd.getLastDaySent() < calEntry.getDay().getDaysIn()) {
					send = true;
				}
				else if(3 == nd.getPreference()) {
	                // send notification for first day of a week in the first 8 weeks
					if(dayIsWithinWeeklies(calEntry.getDay()) &&
                       0 == calEntry.getDay().getDaysIn() % 7 && 
                       nd.getLastDaySent() < calEntry.getDay().getDaysIn()) {
                		send = true;
                	}
                	// send notification for first day of a month after the first 8 weeks
                	else if(!dayIsWithinWeeklies(calEntry.getDay()) &&
                            1 == calEntry.getDay().getDayOfMonth() && 
                            nd.getLastCalContainerSent() < calEntry.getCalendarContainer().getSequenceNumber()) {
                		send = true;
                	}
                }
			}
		}
		return send;
	}
	
	public boolean dayIsWithinWeeklies(Day calDay) {
		// 56 days is 8 weeks; day 55 is still weekly, day 56 is not.
		return calDay.getDaysIn() < 56;
    }
	
	public void markNotificationSent(ContainerAndDay calEntry, NotificationData nd) {
		// mark the send in notification data
		nd.setLastCalContainerSent(calEntry.getCalendarContainer().getSequenceNumber());
		nd.setLastDaySent(calEntry.getDay().getDaysIn());
		// Persisting is what stops the hourly check from sending again for the same day or
		// container.
		getBaseDatastore().persistNotificationData(nd);
	}
	
	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private BaseDatastore getBaseDatastore() {
		return BaseDatastore.getInstance(getApplication());
	}
	
	public void cancelNotification() {
		getNotificationManager().cancel(1);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
