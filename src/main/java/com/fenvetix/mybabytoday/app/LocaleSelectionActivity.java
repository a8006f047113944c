/*
 * Shows a two-option language picker before sign-up or login, or skips the picker when the user
 * may not switch language. onCreate applies the user's locale to the resources and loads the
 * layout. Each onResume then either forces US English and jumps to BabySignupLoginActivity, or
 * rebuilds the choice list, labels and pre-checks the radio buttons. The checked option is kept in
 * mSelectedLocale, and the Continue button passes it to BabyApp.changeLocale before moving on.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvetix.calendarapp.app.BaseActivity;
import com.fenvetix.mybabytoday.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleSelectionActivity extends BaseActivity {

    /**
     * Maps the key returned by getRawRegGatedLocaleKey to the string resource used as that
     * option's label; the keys must match that method's output exactly.
     */
    static Map<String, Integer> localeLableMap = new HashMap<String, Integer>();
    static {
        localeLableMap.put("en_us", R.string.locale_en_us);
        localeLableMap.put("___gb", R.string.locale_en_gb);
        localeLableMap.put("___au", R.string.locale_en_au);
        localeLableMap.put("___ca", R.string.locale_en_ca);
        localeLableMap.put("es___", R.string.locale_es_us);
    }

    BabyApp mApplication;
    BabyLocaleUtils mLocaleUtils;

    List<Locale> mLocaleList;
    RadioGroup mLocaleRadioGroup;
    RadioButton mLocaleRadioButton0;
    RadioButton mLocaleRadioButton1;
    Button mContinueButton;
    Locale mSelectedLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BabyApp) getApplication();
        mLocaleUtils = mApplication.getLocaleUtils();
        Configuration resConfig = getResources().getConfiguration();
        // Sets the resource locale to the user's locale before setContentView, so the layout's
        // strings resolve in that language.
        resConfig.locale = mLocaleUtils.getUserLocale();
        getResources().updateConfiguration(resConfig, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.locale_select);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When switching is not allowed, US English is applied without asking. finish() keeps this
        // screen out of the back stack.
        if(!mLocaleUtils.isLocaleUserSwitchable()) {
            mApplication.changeLocale(Locale.US);
            Intent nextIntent = new Intent(LocaleSelectionActivity.this, BabySignupLoginActivity.class);
            startActivity(nextIntent);
            this.finish();
        }
        else
            initialize();
    }

    /**
     * Runs on every resume, so the list, the labels, the checked option and the listeners are all
     * rebuilt each time, and any earlier choice is reset to the default.
     */
    private void initialize() {
        mLocaleList = new LinkedList<Locale>();
        mLocaleList.add(Locale.US);
        // The second option is the app locale when the user locale is EN-US, otherwise the user locale.
        Locale alternateLocale = mLocaleUtils.getUserLocale().equals(Locale.US) ? mLocaleUtils.getAppLocale() : mLocaleUtils.getUserLocale();
        mLocaleList.add(alternateLocale);
        mLocaleRadioGroup = (RadioGroup) findViewById(R.id.locale_select_radio_group);
        mLocaleRadioButton0 = (RadioButton) findViewById(R.id.locale_option_0);
        mLocaleRadioButton1 = (RadioButton) findViewById(R.id.locale_option_1);
        mContinueButton = (Button) findViewById(R.id.locale_confirm_button);
        setupRadioButtons();
        setupContinue();
    }

    private void setupRadioButtons() {
        mLocaleRadioButton0.setText(getLocaleLabel(mLocaleList.get(0)));
        mLocaleRadioButton1.setText(getLocaleLabel(mLocaleList.get(1)));
        // Option 1 is pre-checked only when the alternate locale's key is non-null and equals the
        // app locale's key. Otherwise US is pre-checked, including when both keys are null. For
        // example, if the user locale is US and the app locale is also US, both options are US and
        // the keys match, so option 1 is checked.
        String alternateRegGatedLocaleKey = mLocaleUtils.getRawRegGatedLocaleKey(mLocaleList.get(1));
        String appRegGatedLocaleKey = mLocaleUtils.getRawRegGatedLocaleKey(mLocaleUtils.getAppLocale());
        if(alternateRegGatedLocaleKey != null && alternateRegGatedLocaleKey.equals(appRegGatedLocaleKey)) {
            mLocaleRadioButton1.setChecked(true);
            mSelectedLocale = mLocaleList.get(1);
        }
        else {
            mLocaleRadioButton0.setChecked(true);
            mSelectedLocale = mLocaleList.get(0);
        }
        mLocaleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than locale_option_1 selects index 0 (US).
                switch(checkedId) {
                    case R.id.locale_option_1:
                        mSelectedLocale = mLocaleList.get(1);
                        break;
                    default:
                        mSelectedLocale = mLocaleList.get(0);
                        break;
                }
            }
        });
    }

    /**
     * Uses the mapped string resource when the locale has a key; otherwise falls back to
     * Locale.toString(), for example "fr_FR".
     */
    private String getLocaleLabel(Locale locale) {
        String localeKey = mLocaleUtils.getRawRegGatedLocaleKey(locale);
        return (localeKey != null) ? getString(localeLableMap.get(localeKey)) : locale.toString();
    }

    private void setupContinue() {
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the chosen locale before starting the next activity, then finishes so
                // Back does not return here.
                mApplication.changeLocale(mSelectedLocale);
                Intent nextIntent = new Intent(LocaleSelectionActivity.this, BabySignupLoginActivity.class);
                startActivity(nextIntent);
                LocaleSelectionActivity.this.finish();
            }
        });
    }
}
