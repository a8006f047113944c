/*
 * Edits a single baby profile. onCreate looks up the views, sets input filters and click handlers
 * that depend on the unit preference, and loads the profile photo; onResume then reloads the child
 * from BabyDatastore and fills every field. Birth date, birth time and English weight are picked
 * in dialogs built by onCreateDialog, whose listeners write mBirthDate, mHour/mMinute and
 * mWeightValue and redraw the matching text. saveClicked copies the screen into the Child and a
 * ChildExtendedInfo, converting metric input to inches and pounds, and runs AddOrUpdateBaby
 * asynchronously. Success persists the extended info, stores the returned Member and leaves the
 * screen; failure shows a dialog chosen by whether a child existed before the save.
 */
package com.fenvetix.mybabytoday.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.ChildExtendedInfo;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.exception.BcServiceExceptionBase;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.widget.EnglishWeightPicker;
import com.fenvetix.app.widget.EnglishWeightPickerDialog;
import com.fenvetix.app.widget.FullscreenSpinnerHelper;
import com.fenvetix.app.widget.JodaDatePickerDialog;
import com.fenvetix.calendarapp.app.AbstractPhotoActivity;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.app.service.AddOrUpdateBaby;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.fenvetix.mybabytoday.R;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Name, height and head circumference are read straight from their text fields at save time, while
 * date, time and English weight live in mBirthDate, mHour, mMinute and mWeightValue, which only
 * the dialog listeners and refreshViews change.
 */
@TrackPageView("Edit My Baby")
public class EditMyBabyActivity extends AbstractPhotoActivity {
	protected static final String LOGTAG = EditMyBabyActivity.class.getName();
	/**
	 * Boolean intent extra read by startNextActivity; when true, leaving this screen also opens
	 * BabyMainTabActivity with FLAG_ACTIVITY_CLEAR_TOP, otherwise the activity just finishes.
	 */
	public static final String EXTRA_FROM_SIGNUP_LOGIN = "extra_from_signup_login";

	private TextView mDate;
	private TextView mTime;
	private EditText mName;
	private EditText mWeightIntl;
	private TextView mWeight;
	private EditText mHeight;
	private EditText mCircumference;
	private Spinner mGender;
	private BabyApp mApplication;
	private BabyDatastore mDataStore;
	private Child mChild;
    private ImageView mProfPic;
    
    /**
     * Row layouts around each field; setListeners makes a click anywhere on a row act on the field
     * inside it.
     */
    private LinearLayout nameContainer;
    private LinearLayout dateContainer;
    private LinearLayout timeContainer;
    private LinearLayout genderContainer;
    private LinearLayout weightContainer;
    private LinearLayout heightContainer;
    private LinearLayout headContainer;
	
    /**
     * Date of birth without a time of day; refreshViews uses CalendarHelper.getTodayNoTime() when
     * the child has no birth date.
     */
    private DateTime mBirthDate;
    /**
     * Kept on the 24-hour clock as TimePickerDialog reports it; updateTime turns it into 12-hour
     * text only for display.
     */
    private int mHour;
    private int mMinute;

	/**
	 * Saved as the weight only in English units; in metric mode saveClicked takes kilograms from
	 * mWeightIntl and derives pounds instead.
	 */
	private ChildExtendedInfo.Weight mWeightValue = new ChildExtendedInfo.Weight(); // for english units
    
	// workaround to prevent the time dialog from triggering the onTimeSet listener 
	// when cancelled, this is set by the onClick listener of the (android) dialog
	private boolean dialogWasCancelled = false;

	/**
	 * Opens the soft keyboard whenever one of the text fields gains focus, so row clicks that move
	 * focus onto a field also bring up the keyboard.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}
	};
	
	/**
	 * After storing the picked date and redrawing it, focus moves on to the time field.
	 */
	private JodaDatePickerDialog.OnJodaDateSetListener mDateSetListener =
		    new JodaDatePickerDialog.BugFixedOnJodaDateSetListener(
            new JodaDatePickerDialog.OnJodaDateSetListener() {
	            public void onDateSet(DatePicker view, DateTime dateTime) {
	                mBirthDate = dateTime;
	                updateDate();
	                mTime.requestFocus();
	            }
        });

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
            	// A click on the time dialog's Cancel button sets the flag first, so this callback
            	// then leaves the stored hour and minute unchanged.
            	if (!dialogWasCancelled) { // yucky, but see onCreateDialog() where this is set
            		mHour = hour;
            		mMinute = min;
            		updateTime();
            	}
            	// Reset on every call, so one cancel suppresses exactly one callback and the next
            	// real pick is accepted.
            	dialogWasCancelled = false;
            }
        };

	private EnglishWeightPickerDialog.OnWeightSetListener mWeightSetListener =
			new EnglishWeightPickerDialog.OnWeightSetListener() {
				@Override
				public void onWeightSet(EnglishWeightPicker view, int weightPounds,
                    int weightOunces) {
					// Replaces the Weight object rather than changing it, with units fixed to
					// ENGLISH because only the pound/ounce picker calls this.
					mWeightValue = new ChildExtendedInfo.Weight(weightPounds, weightOunces, ChildExtendedInfo.Weight.Units.ENGLISH);
					updateWeight();
				}
			};

    
	/**
	 * findViews must run before init and setListeners, since both use the view fields; init also
	 * sets mApplication and mDataStore, which onResume relies on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_baby);
		findViews();
		init();
		setListeners();
		loadProfPic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the fields show the stored child again after returning to
		// the screen. With no stored child, a fresh Child is edited and Cancel is hidden, leaving
		// Save as the only way out.
		mChild = mDataStore.getChild();
		if (mChild == null) {
			showCancelButton(false);
			mChild = new Child();
			refreshViews();
		} else {
			showCancelButton(true);
			refreshViews();
		}
	}

	private void findViews() {
		mName = (EditText) findViewById(R.id.edit_baby_name);
		mDate = (TextView) findViewById(R.id.edit_baby_date);
		mTime = (TextView) findViewById(R.id.edit_baby_time);
		mGender = (Spinner) findViewById(R.id.edit_baby_gender);
        
        nameContainer = (LinearLayout) findViewById(R.id.name_container);
        dateContainer = (LinearLayout) findViewById(R.id.date_container);
        timeContainer = (LinearLayout) findViewById(R.id.time_container);
        genderContainer = (LinearLayout) findViewById(R.id.gender_container);
        weightContainer = (LinearLayout) findViewById(R.id.weight_container);
        heightContainer = (LinearLayout) findViewById(R.id.height_container);
        headContainer = (LinearLayout) findViewById(R.id.head_container);

        mProfPic = (ImageView) findViewById(R.id.prof_pic);
		mHeight = (EditText) findViewById(R.id.edit_baby_height);
		mCircumference = (EditText) findViewById(R.id.edit_baby_head_circumference);
		mWeight = (TextView) findViewById(R.id.edit_baby_weight);
		mWeightIntl = (EditText) findViewById(R.id.edit_baby_weight_metric);
	}
        
    private void init() {
    	mApplication = (BabyApp)getApplication();
    	mDataStore = BabyDatastore.getInstance(this);
    	
    	// Item order 0 unknown, 1 male, 2 female must match the selection indices used in
    	// refreshViews and saveClicked.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(
    			this, R.layout.edit_baby_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.add(getString(R.string.unknown));
        adapter.add(getString(R.string.male));
        adapter.add(getString(R.string.female));
        
        mGender.setAdapter(adapter);
        
        // Set the EditText fields that need a suffix
        BabyLocaleUtils lu = mApplication.getLocaleUtils();
        
        // Metric shows the typed kilogram field and gives height and head circumference two
        // decimals; English hides it, sets weight through the picker dialog and uses one decimal.
        // The filter treats typed digits as scaled, so typing 1, 2, 3 with two places shows 1.23.
        if (lu.unitsPrefIsMetric()) {
        	mWeight.setVisibility(View.GONE);
      		mWeightIntl.setVisibility(View.VISIBLE);
      		mWeightIntl.setFilters(new InputFilter[] {new InputWithUnitsFilter(mWeightIntl, getResources().getString(R.string.units_kilograms), 2)});
      		mHeight.setFilters(new InputFilter[] {new InputWithUnitsFilter(mHeight, lu.unitsPrefIsMetric() ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches), 2)});
      		mCircumference.setFilters(new InputFilter[] {new InputWithUnitsFilter(mCircumference, lu.unitsPrefIsMetric() ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches), 2)});
        } else {
        	mWeight.setVisibility(View.VISIBLE);
        	mWeightIntl.setVisibility(View.GONE);
        	mHeight.setFilters(new InputFilter[] {new InputWithUnitsFilter(mHeight, lu.unitsPrefIsMetric() ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches), 1)});
      		mCircumference.setFilters(new InputFilter[] {new InputWithUnitsFilter(mCircumference, lu.unitsPrefIsMetric() ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches), 1)});
        }
        
        mName.setOnFocusChangeListener(focusListener);
        mHeight.setOnFocusChangeListener(focusListener);
        mCircumference.setOnFocusChangeListener(focusListener);
        mName.clearFocus();
    }
    
	private void setListeners() {

		mProfPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoDialog();
			}

		});

		// Clearing focus first makes requestFocus count as a new focus change even when the field
		// is already focused, so focusListener shows the keyboard again.
		nameContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mName.clearFocus();
				mName.requestFocus();
			}
		});
		
		// Forwards the row click to the date field's own click handling, which opens the date
		// dialog.
		dateContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDate.performClick();
			}
		});

		timeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTime.performClick();
			}
		});
		
		genderContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mGender.performClick();
			}
		});

		weightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mWeight.performClick();
			}
		});

		heightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mHeight.clearFocus();
				mHeight.requestFocus();
			}
		});

		headContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCircumference.clearFocus();
				mCircumference.requestFocus();
			}
		});
		
	}
	    
	private void refreshViews() {
    	if (mChild == null) {
    		Log.e(getClass().toString(), "called populateDisplay with a null child");
    	}
    	
		// Falls back to the temp_baby_name string when the stored name is null or empty.
		String name = (mChild.getName() == null || mChild.getName().equals("")) ?
				getResources().getString(R.string.temp_baby_name) : mChild.getName();
		
		// Clearing and then appending, instead of setText, leaves the cursor after the name.
		mName.setText("");
		mName.append(name);

		mBirthDate = (mChild.getBirthDate() == null) ? CalendarHelper.getTodayNoTime() : mChild.getBirthDate();
		updateDate();
		
		// Matches the stored gender against the enum names ignoring case; null or any other value
		// selects index 0, unknown.
		if (mChild.getGender() == null) {
			mGender.setSelection(0);
		} else if (Child.Gender.MALE.toString().equals(mChild.getGender().toUpperCase())) {
			mGender.setSelection(1);
		} else if (Child.Gender.FEMALE.toString().equals(mChild.getGender().toUpperCase())) {
			mGender.setSelection(2);
		} else {
			mGender.setSelection(0);
		}
		
		ChildExtendedInfo childExtendedInfo = mDataStore.getChildExtendedInfo();
		
        BabyLocaleUtils lu = mApplication.getLocaleUtils();
        boolean isMetric = lu.unitsPrefIsMetric();
		// Without extended info the height, circumference, time and weight keep their current
		// values; a fresh activity has hour and minute 0, which updateTime shows as 12:00 AM.
		if (childExtendedInfo != null) {
			// Centimeters and kilograms are stored as inches and lbs in the backend
			if (isMetric) {
				// Stored values are in inches, so metric mode converts them to centimeters for
				// display; the kilogram field is filled from getWeightKg in both branches.
				mHeight.setText(ChildExtendedInfo.convertInchesToCentimeters(childExtendedInfo.getHeight()).toString() + " " +(isMetric ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches)));
				mCircumference.setText(ChildExtendedInfo.convertInchesToCentimeters(childExtendedInfo.getHeadCircumference()).toString() + " " +(isMetric ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches)));
				mHour = childExtendedInfo.getBirthHour();
				mMinute = childExtendedInfo.getBirthMinute();
				mWeightValue = childExtendedInfo.getWeight();
				mWeightIntl.setText(childExtendedInfo.getWeightKg().toString() + " " + getResources().getString(R.string.units_kilograms));	
			} else {
				mHeight.setText(childExtendedInfo.getHeight().toString() + " " +(isMetric ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches)));
				mCircumference.setText(childExtendedInfo.getHeadCircumference().toString() + " " +(isMetric ? getResources().getString(R.string.units_centimeters) : getResources().getString(R.string.units_inches)));
				mHour = childExtendedInfo.getBirthHour();
				mMinute = childExtendedInfo.getBirthMinute();
				mWeightValue = childExtendedInfo.getWeight();
				mWeightIntl.setText(childExtendedInfo.getWeightKg().toString() + " " + getResources().getString(R.string.units_kilograms));	
			}
		}

		// Runs with or without extended info so the weight and time text always match the fields.
		updateWeight();
		updateTime();
	}
	    
	private void showCancelButton(boolean isVisible) {
		View cancelButton = findViewById(R.id.edit_baby_cancel_btn);
		cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
    
	/**
	 * showDialog is the managed-dialog API: onCreateDialog builds the dialog the first time an id
	 * is shown and the same dialog is reused after that.
	 */
	public void dateClicked(View view) {
	    showDialog(R.id.dialog_date);
	}

	public void timeClicked(View view) {
	    showDialog(R.id.dialog_time);
	}

	public void weightClicked(View view) {
		showDialog(R.id.dialog_weight);
	}
	
	/**
	 * Leaves without saving anything.
	 */
	public void cancelClicked(View view) {
		startNextActivity();
	}

	/**
	 * The name is saved exactly as typed, including the placeholder name if the user left it. The
	 * gender spinner index maps 1 to MALE, 2 to FEMALE and anything else to UNKNOWN.
	 */
	public void saveClicked(View view) {
		mChild.setName(mName.getText().toString());
		if (mGender.getSelectedItemPosition() == 1) {
			mChild.setGender(Child.Gender.MALE.name());
		} else if (mGender.getSelectedItemPosition() == 2) {
			mChild.setGender(Child.Gender.FEMALE.name());
		} else {
			mChild.setGender(Child.Gender.UNKNOWN.name());
		}
		mChild.setBirthDate(mBirthDate);

		// Reuses the stored extended info when present so its child uid is kept; otherwise a new
		// one is filled in.
		final ChildExtendedInfo childExtendedInfo = mDataStore.getChildExtendedInfo(false);
		
		// Pack up the child extended info to be persisted
		ChildExtendedInfo cei = (childExtendedInfo == null) ? new ChildExtendedInfo(): childExtendedInfo;
		boolean isMetric = ((BabyApp) getApplication()).getLocaleUtils().unitsPrefIsMetric();
		// Metric: kilograms are parsed from the field and pounds derived; height and circumference
		// are parsed as centimeters and stored as inches. English: the picker's Weight is stored,
		// kilograms derived, and inches parsed directly.
		if (isMetric) {
			cei.setWeightKg(ChildExtendedInfo.parseDoubleFromEditText(mWeightIntl));
			cei.setWeight(ChildExtendedInfo.convertKgToLbs(ChildExtendedInfo.parseDoubleFromEditText(mWeightIntl)));
			cei.setHeight(ChildExtendedInfo.parseInchesFromCentimeters(mHeight));
			cei.setHeadCircumference(ChildExtendedInfo.parseInchesFromCentimeters(mCircumference));
		} else {
			cei.setWeight(mWeightValue);
			cei.setWeightKg(ChildExtendedInfo.convertLbsToKg(mWeightValue));
			cei.setHeight(ChildExtendedInfo.parseDoubleFromEditText(mHeight));
			cei.setHeadCircumference(ChildExtendedInfo.parseDoubleFromEditText(mCircumference));
		}
		cei.setBirthHour(mHour);
		cei.setBirthMinute(mMinute);	
		// Final copy so the anonymous service delegate below can use it.
		final ChildExtendedInfo childExtendedInfo2 = cei;
		
		// The service gets only the Child; the extended info is persisted locally after the call
		// succeeds.
		AddOrUpdateBaby addOrUpdateBabySvc = mApplication.getInjector().getInstance(AddOrUpdateBaby.class);
		addOrUpdateBabySvc.setChild(mChild);
		new AsyncServiceExecutor(addOrUpdateBabySvc, new AsyncServiceExecutor.ServiceTaskDelegate() {
			Child origChild = null;

			@Override
			public void onStart() throws Exception {
				FullscreenSpinnerHelper.show(EditMyBabyActivity.this);
				origChild = mApplication.getChild();
			}

			@Override
			public void onComplete(Object result) {
				// Only a non-null result is handled, and it is cast to Member.
				if (result != null) {
					Member member = (Member) result;
					
					// Update the childExtendedInfo with the UID from the "Add Baby" service
					if (childExtendedInfo2.getChildUid() == null) {
						childExtendedInfo2.setChildUid(member.getBaby().getUid());
					}					
					mDataStore.persistChildExtendedInfo(childExtendedInfo2);
					
					((BabyApp) getApplication()).setMember(member);
					// Navigation starts before the spinner is dismissed and the update event is
					// tracked.
					startNextActivity();
					FullscreenSpinnerHelper.dismiss();
					TrackingHelper.getInstance().trackSimpleEvent("Update Baby Info", this);
				}
			}

			@Override
			public void onError(Exception ex) {
				FullscreenSpinnerHelper.dismiss();
				// Creating a baby failed: service exceptions use their error code's message,
				// others a generic creation-failed text, and the plain dialog keeps the user on
				// this screen.
				if(origChild == null) { // unsuccessful baby creation
					String message;
					try {
						// Rethrown only to choose the message by exception type.
						throw ex;
					} catch (BcServiceExceptionBase bcse) {
						message = getString(bcse.getErrorCode().getMessageId());
					} catch (IOException ioe) {
						message = getString(R.string.req_baby_create_failed);
					} catch (Exception e) {
						message = getString(R.string.req_baby_create_failed);
					}
					try {
						OkDialog.newErrorDialog(EditMyBabyActivity.this, message, null).show();
					} catch (Exception e) {
						Log.e(LOGTAG, "Failed to show error dialog: " + e.getMessage());
					}
				} else if (ex instanceof BcServiceExceptionBase){
					String message = getString(((BcServiceExceptionBase) ex).getErrorCode().getMessageId());
					if (((BcServiceExceptionBase) ex).getErrorCode().isValidationError()) {
						try {
							OkDialog.newErrorDialog(EditMyBabyActivity.this, message, null).show();
						} catch (Exception e) {
							Log.e(LOGTAG, "Failed to show error dialog: " + e.getMessage());
						}
					} else {
						showPassableErrorDialog(message);
					}
				} else {
					try {
						OkDialog.newErrorDialog(EditMyBabyActivity.this, getString(R.string.req_baby_create_failed), null).show();
					} catch (Exception e) {
						Log.e(LOGTAG, "Failed to show error dialog: " + e.getMessage());
					}
				}
			}
			
			// The dialog's OK listener calls startNextActivity, so the user leaves despite the
			// error; failures to show the dialog or to navigate are only logged.
			void showPassableErrorDialog(String message) {
				try {
					OkDialog.newErrorDialog(EditMyBabyActivity.this, message,
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								startNextActivity();
							} catch (Exception e) {
								Log.e(LOGTAG, "Failed to start next activity from error dialog: " + e.getMessage());
							}
						}
					}).show();
				} catch (Exception e) {
					Log.e(LOGTAG, "Failed to show error dialog: " + e.getMessage());
				}
			}
		}).executeAsync();
	}
	    
	private void startNextActivity() {
		// Defaults to false when the extra is missing, so the screen simply finishes and returns
		// to its caller.
		boolean fromSignupOrLogin = getIntent().getBooleanExtra(EXTRA_FROM_SIGNUP_LOGIN, false);
		if (fromSignupOrLogin) {
			Intent i = new Intent(getBaseContext(), BabyMainTabActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(i);
		}
		finish(); // kill the edit profile activity
	}

    private void updateWeight() {
    	mWeight.setText(mWeightValue.toString());
    }
	
	/**
	 * Converts the 24-hour fields into padded 12-hour text. Examples: 0:05 gives 12:05 AM, 12:30
	 * gives 12:30 PM, 13:07 gives 01:07 PM.
	 */
	private void updateTime() {
    	String am_pm;
    	int hour;

    	if (mHour >= 12) {
    		am_pm = " PM"; 
    		hour = mHour - 12;
    	} else {
    		hour = mHour;
    		am_pm = " AM"; 
    	}
    	if (hour == 0) {
    		hour = 12;
    	}

    	StringBuilder sb = new StringBuilder();
    	sb.append(pad(hour)).append(":").append(pad(mMinute)).append(am_pm);
	    mTime.setText(sb);
	}

    /**
     * Adds a leading zero below ten, so 7 becomes "07" and 42 stays "42".
     */
    private static String pad(int n) {
        if (n >= 10) {
            return String.valueOf(n);
        } else {
            return "0" + String.valueOf(n);
        }
    }

	private void updateDate() {
		// The display pattern comes from the birth_date_format string resource.
		mDate.setText(CalendarHelper.formatWithPattern(mBirthDate, getResources().getString(R.string.birth_date_format)));
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
        	case R.id.dialog_date:
        		// Created with the current birth date; as a managed dialog it is built once per
        		// id.
        		dialog = new JodaDatePickerDialog(this, mDateSetListener, mBirthDate);
        		dialog.setTitle(getString(R.string.date));
        		break;
        	case R.id.dialog_time:
        		dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
        		dialog.setTitle(getString(R.string.time));
        		break;
        	case R.id.dialog_weight:
        		// The picker starts from the whole and fractional parts of the current English
        		// weight.
        		dialog = new EnglishWeightPickerDialog(this, mWeightSetListener, mWeightValue.getWhole(), mWeightValue.getFractional());
        		dialog.setTitle(getString(R.string.weight));
        		break;
        	default:
        		dialog = new AlertDialog.Builder(this).setTitle("not implemented").create();
        		break;
        }
        dialog.setCancelable(false);
    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                         getString(R.string.cancel),
                         new DialogInterface.OnClickListener() {
                             // Cancel moves focus to the name field; the flag is set true only
                             // when the cancelled dialog is the time picker, so cancelling the
                             // date or weight dialog leaves it false.
                             public void onClick(DialogInterface dialog, int whichButton) {
                            	if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
									mName.requestFocus();
									// the onTimeSet listener is firing when the dialog is canceled via clicking cancel button
									dialogWasCancelled = dialog instanceof TimePickerDialog; 
                            	}
                             }
                         });
        return dialog;
    }
    
    /**
     * Loads the stored profile photo's thumbnail with Picasso; with no stored photo the image view
     * is left as it is.
     */
    private void loadProfPic() {
    	BabyPhoto pic = BabyDatastore.getInstance(this).getBabyProfilePhoto();
    	
    	if (pic != null) {
    		Picasso.with(this).load(pic.getThumbUri()).into(mProfPic);
    	}
    }
    
    /**
     * Called through the AbstractPhotoActivity contract; here it only reloads the profile
     * thumbnail.
     */
    @Override
	public void populateDisplay() {
    	loadProfPic();
    }
    
    /**
     * Same application injector that saveClicked uses to obtain the AddOrUpdateBaby service.
     */
    @Override
	public Injector getInjector() {
	    return ((BabyApp)getApplication()).getInjector();
	}
}
