/*
 * Runs the settings screen, where each row shows a stored choice and tapping the row opens a
 * spinner that stores a new value. The three choices are notifications, the default community page
 * and measurement units. findViews runs once in onCreate to bind views, register click handling
 * and get the datastore. onResume rebuilds all three spinners from the stored values, so each row
 * label and spinner selection starts from current data. onClick maps each row to its spinner, and
 * it also handles logout and the developer controls, which are visible only in the test
 * environment.
 */
package com.fenvetix.mybabytoday.app;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.NotificationData;
import com.fenvetix.app.service.Logout;
import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.calendarapp.app.ResourceHelper;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.model.CustomSpinner;
import com.fenvetix.calendarapp.app.service.NotificationService;
import com.fenvetix.calendarapp.app.service.ScheduleAlarmService;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.provider.solidfoodtracker.SolidFoodTrackerColumns;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@TrackPageView("Settings")
public class BabySettingsActivity extends BaseActivity implements View.OnClickListener {

   /**
    * Compared with ResourceHelper.loadEnvData in onResume; only an exact match makes
    * hiddenSettings visible.
    */
   private static final String TEST_ENV = "test";
   /**
    * All three spinners are replaced with new instances on every onResume, so onClick always opens
    * the instances built last.
    */
   private CustomSpinner notificationsSpinner;
   private CustomSpinner communitySpinner;
   private CustomSpinner measurementsSpinner;
   /**
    * Row labels that mirror the stored choice; each spinner listener updates its label after
    * storing a new value.
    */
   private TextView notificationsValue;
   private TextView communityValue;
   private TextView measurmentsValue;
   private TextView accountValue;
   private LinearLayout hiddenSettings;
   /**
    * Set in findViews; every spinner setup reads from it and the listeners write back to it.
    */
   private BaseDatastore datastore;
   private Button turnOnTestBannerAds;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.baby_settings);
      // Must follow setContentView, because findViewById searches the inflated baby_settings
      // layout.
      findViews();
   }

   @Override
   protected void onResume() {
       super.onResume();

       // These run on every resume, not only in onCreate, so each one reads the stored value
       // afresh.
       setUpNotificationsSpinner();
       setUpCommunitySpinner();
       setUpMeasurementsSpinner();
       // datastore.getMember() must be non-null here, because its email is read directly.
       accountValue.setText(getString(R.string.setting_logged_in_as, datastore.getMember().getEmailAddress()));
	   
	   // If we're in test env, show developer controls.
       hiddenSettings.setVisibility(ResourceHelper.loadEnvData(this).equals(TEST_ENV)? View.VISIBLE : View.GONE);
       // Sets the debug-ads button text to match the stored flag.
       refreshTestButtons();
    }

   private void findViews() {
      hiddenSettings =(LinearLayout) findViewById(R.id.hidden_settings);
	   notificationsValue = (TextView) findViewById(R.id.notifications_value);
      communityValue = (TextView) findViewById(R.id.community_value);
      measurmentsValue = (TextView) findViewById(R.id.measurements_value);
      accountValue = (TextView) findViewById(R.id.account_value);
      turnOnTestBannerAds = (Button) findViewById(R.id.enable_test_banner_ads);
      // Obtained before any spinner is built, because each setup method reads it in onResume.
      datastore = BaseDatastore.getInstance(this);

      // The seven clickable views share one listener, and onClick tells them apart by view id.
      turnOnTestBannerAds.setOnClickListener(this);
      findViewById(R.id.notifications_container).setOnClickListener(this);
      findViewById(R.id.trigger_notification).setOnClickListener(this);
      findViewById(R.id.community_container).setOnClickListener(this);
      findViewById(R.id.measurements_container).setOnClickListener(this);
      findViewById(R.id.launch_web_ad).setOnClickListener(this);
      findViewById(R.id.log_out).setOnClickListener(this);
   }

   private void setUpNotificationsSpinner() {		
   	notificationsSpinner = new CustomSpinner(this);

      // Order matters: index 0 means notifications on and index 1 means off, and the selection,
      // the label and the listener all use this mapping.
      List<String> list = new ArrayList<String >();
      list.add(getString(R.string.setting_notifications_desc));
      list.add(getString(R.string.setting_notifications_off));

      ArrayAdapter<String > notificationsSpinnerAdapter = new ArrayAdapter<String >(this,
            R.layout.edit_measurement_settings_item, list);
      notificationsSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

      notificationsSpinner.setAdapter(notificationsSpinnerAdapter);
      // Any preference other than PREF_NEVER counts as on, so a stored PREF_WEEKLY_THEN_MONTHLY
      // selects index 0.
      boolean notificationsOn = datastore.getNotificationData().getPreference() != NotificationData.PREF_NEVER;
      notificationsSpinner.setSelection(notificationsOn ? 0 : 1);
	  notificationsValue.setText(getString(
			  notificationsOn ? R.string.setting_notifications_desc : R.string.setting_notifications_off));

      notificationsSpinner.setListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
	        // The spinner view is hidden once a choice is made, and the row label shows the
	        // result.
	        notificationsSpinner.setVisibility(View.GONE);

			 // Read, change, write: the current NotificationData is loaded so only its preference
			 // changes before it is stored again.
			 NotificationData data = datastore.getNotificationData();
	        // Position 0 stores PREF_WEEKLY_THEN_MONTHLY and position 1 stores PREF_NEVER; these
	        // are the only two values this screen writes.
	        data.setPreference(position == 0 ? NotificationData.PREF_WEEKLY_THEN_MONTHLY : NotificationData.PREF_NEVER);
	        // Stored before ScheduleAlarmService is started below.
	        datastore.persistNotificationData(data);
	        // The alarm is set or cancelled from the new preference, as at start.
	        startService(new Intent(BabySettingsActivity.this, ScheduleAlarmService.class));
	        
			 notificationsValue.setText(getString(position == 0 ? 
					 R.string.setting_notifications_desc : R.string.setting_notifications_off));

           // Tracking context records the choice as text, so position 0 gives "weeklyThenMonthly"
           // and position 1 gives "never".
           Hashtable<String,Object> ctxtData = new Hashtable<>();
           ctxtData.put("notificationPrefSetting", position==0 ? "weeklyThenMonthly" : "never");
           trackOmnitureEvent("Notification Pref", ctxtData );
        }
         
         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
         }
      });
	  
   }
   
   private void setUpCommunitySpinner() {		
   	communitySpinner = new CustomSpinner(this);

      // Index 0 is the birth club and index 1 is community home; the listener relies on this
      // order.
      List<String> list = new ArrayList<String >();
      list.add(getString(R.string.setting_community_birth_club));
      list.add(getString(R.string.setting_community_home));
      
      ArrayAdapter<String > communitySpinnerAdapter = 
            new ArrayAdapter<String >(this,R.layout.edit_measurement_settings_item,list);
      communitySpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

      communitySpinner.setAdapter(communitySpinnerAdapter);
      // A true defaultToCommunityHome selects index 1 and false selects index 0.
      communitySpinner.setSelection(datastore.defaultToCommunityHome() ? 1 : 0);
      communityValue.setText(getString(datastore.defaultToCommunityHome() ? R.string.setting_community_home :
   		   R.string.setting_community_birth_club));

      communitySpinner.setListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
	        // Stores true only for the home row at position 1, and any other position stores
	        // false.
	        datastore.persistCommunityDefault(position == 1);
			 // The label is read back from the datastore after storing, not taken from position,
			 // so it shows what was actually stored.
			 communityValue.setText(getString(datastore.defaultToCommunityHome() ?
					 R.string.setting_community_home : R.string.setting_community_birth_club));
        }
         
         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
         }
      });
	   
   }
   private void setUpMeasurementsSpinner() {

      measurementsSpinner = new CustomSpinner(this);

      // Index 0 is imperial and index 1 is metric.
      ArrayList<String > list = new ArrayList<String >();
      list.add(getString(R.string.units_imperial_label));
      list.add(getString(R.string.units_metric_label));

      ArrayAdapter<String > measurementsSpinnerAdapter = new ArrayAdapter<String >(this, R.layout.edit_measurement_settings_item, list);
      measurementsSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

      measurementsSpinner.setAdapter(measurementsSpinnerAdapter);

      // Units come from the application's locale utils, not from datastore like the other two
      // rows.
      final BabyLocaleUtils.Units units = ((BabyApp) getApplication()).getLocaleUtils().getUnitsPref();
      // Any value other than METRIC selects the imperial row at index 0.
      measurementsSpinner.setSelection(units == BabyLocaleUtils.Units.METRIC ? 1 : 0);
      measurmentsValue.setText(getString(units == BabyLocaleUtils.Units.METRIC ? R.string.units_metric_label : R.string.units_imperial_label));

      measurementsSpinner.setListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
             // Position 0 maps to IMPERIAL and every other position maps to METRIC.
             BabyLocaleUtils.Units units = position == 0 ? BabyLocaleUtils.Units.IMPERIAL : BabyLocaleUtils.Units.METRIC;
             ((BabyApp) getApplication()).getLocaleUtils().setUnitsPref(units);
             measurmentsValue.setText(getString(units == BabyLocaleUtils.Units.METRIC ? R.string.units_metric_label : R.string.units_imperial_label));
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
         }
      });
   }
   
	private void refreshTestButtons() {
		// Builds the button text from the stored flag; true gives "Disable Debug Ads" and false
		// gives "Enable Debug Ads".
		turnOnTestBannerAds.setText(new StringBuilder().append(datastore.getTestAdsEnabled() ? "Disable" : "Enable").append(" Debug Ads").toString());
	}

	@Override
	public void onClick(View v) {
	   // Views whose id is not listed fall through the switch and do nothing.
	   switch (v.getId()){
	   	case R.id.notifications_container:
            // Tapping a row opens that row's spinner through performClick, so the whole row acts
            // as the spinner's trigger.
            notificationsSpinner.performClick();
            break;
	   	case R.id.community_container:
            communitySpinner.performClick();
            break;
	   	case R.id.measurements_container:
            measurementsSpinner.performClick();
            break;
	   	case R.id.log_out:
            logout();
            break;
	   	case R.id.trigger_notification:
		    Intent intent = new Intent(BabySettingsActivity.this, NotificationService.class );
		    // This starts NotificationService with the do-now action so a developer can trigger a
		    // notification by hand.
		    intent.putExtra("extra_action", NotificationService.ACTION_DO_NOW);
	        // Started from the application context rather than the activity.
	        getApplicationContext().startService(intent);
            break;
		case R.id.launch_web_ad:
		{
			Intent webAdSandboxIntent = new Intent(this, WebAdSandboxActivity.class);
			startActivity(webAdSandboxIntent);
		}
		break;
		case R.id.enable_test_banner_ads:
			// Flips the stored flag and then relabels the button; for example false becomes true
			// and the text becomes "Disable Debug Ads".
			datastore.persistTestAdsEnabled(!datastore.getTestAdsEnabled());
			refreshTestButtons();
			break;
	   }
	}

   /**
    * Passes this activity as the context to the shared TrackingHelper instance.
    */
   private void trackOmnitureEvent(String eventName, Hashtable<String,Object> contextData ){
      TrackingHelper.getInstance().trackOmnitureEvent(eventName, contextData, this);
   }

    /**
     * Shows a confirmation dialog, and only the positive button clears user data and returns to
     * the splash screen.
     */
    public void logout(){
	   
	   	// Not cancelable, so the back key cannot dismiss it and the user must pick one of the two
	   	// buttons.
	   	new AlertDialog.Builder(this)
	   	.setCancelable(false)
	   	.setMessage(getString(R.string.setting_log_out_message))
		.setPositiveButton(getString(R.string.setting_log_out_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
        
				// Sent as a broadcast, so any receiver registered for this action is told before
				// local user data is reset.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.fenvetix.calendarapp.app.LOGOUT");
				sendBroadcast(broadcastIntent);
				((BabyApp) getApplication()).resetAllUserData();
            // Logout.execute and cookie clearing share one try; if execute throws, cookies stay
            // and the error is only logged, but the rest of logout still runs.
            try {
                Logout l = ((BabyApp) getApplication()).getInjector().getInstance(Logout.class);
                l.execute();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                Log.d("MyBabyToday", "Deleted user cookie");
            }catch(Exception e){
                Log.d("MyBabyToday", "Failed to delete user cookie");
            }
				final ContentResolver contentResolver = getContentResolver();
				// Null selection arguments delete every row behind
				// SolidFoodTrackerColumns.CONTENT_URI.
				contentResolver.delete(SolidFoodTrackerColumns.CONTENT_URI, null, null);
            

				Intent i = new Intent(getBaseContext(), BabySplashActivity.class);
				// CLEAR_TOP together with finishAffinity below ends this task's stack so the
				// splash screen starts fresh.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finishAffinity();
				// The reset event is recorded before TrackingHelper.reset is called.
				TrackingHelper.getInstance().trackSimpleEvent("informationReset", BabySettingsActivity.this);
				TrackingHelper.getInstance().reset();
			}

		})

		.setNegativeButton(getString(R.string.setting_log_out_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		})
        .show();
    }

}
