/*
 * Keeps the app's locale and unit settings in install-wide SharedPreferences. The chosen locale is
 * stored as Gson JSON. The app locale falls back to Locale.US whenever no preference is saved or
 * the saved locale matches none of the registration-gated keys given at construction. Matching
 * tries language plus country first, then country alone, then language alone. Units default to
 * imperial for a US app locale and metric otherwise until the user saves a choice.
 */
package com.fenvetix.mybabytoday.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvetix.app.InstallPrefs;
import com.fenvetix.app.LocaleUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.List;
import java.util.Locale;

public class BabyLocaleUtils implements LocaleUtils {

    private final String LOCALE_PREF_KEY = "locale_pref";
    private final String UNITS_PREF = "units_pref";

    private final String LOCALE_IS_USER_SWITCHABLE_PREF_KEY = "locale_is_user_switchable";

    private final SharedPreferences mPrefs;

    /**
     * Lookups lowercase both parts of a locale, so entries must be lowercase and in the form
     * lang_country, ___country or lang___ to match.
     */
    private final List<String> mRegGatedLocales;

    public enum Units {
        IMPERIAL(0),
        METRIC(1);

        private int mValue;
        private Units(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static Units fromInt(int value) {
            for (Units units : Units.values()) {
                if (units.getValue() == value) {
                    return units;
                }
            }
            return null;
        }
    }

    public BabyLocaleUtils(Context ctxt, List<String> regGatedLocales) {
        mPrefs = InstallPrefs.getInstance(ctxt);
        mRegGatedLocales = regGatedLocales;
    }

    @Override
    public boolean isRegGated() {
        return true;
    }

    @Override
    public boolean isUS() {
        // Locale.US is English with country US, so English with any other country counts as
        // international.
        return getAppLocale().equals(Locale.US);
    }

    @Override
    public boolean isIntl() {
       return ! isUS();
    }

    @Override
    public boolean hasLocalePref() {
        return mPrefs.contains(LOCALE_PREF_KEY);
    }

    @Override
    public String getRegGatedLocaleKey() {
        return getUSDefaultRegGatedLocaleKey();
    }

    @Override
    public Locale getAppLocale() {
        return getUSDefaultedLocalePref();
    }

    @Override
    public Locale getUserLocale() {
        return Locale.getDefault();
    }

    public boolean isLocaleUserSwitchable() {
        // True only when three things hold: the stored flag is set, the app and device locales are
        // not both US, and the device locale itself matches the reg-gated list.
        return mPrefs.getBoolean(LOCALE_IS_USER_SWITCHABLE_PREF_KEY, false) &&
         !(getAppLocale().equals(Locale.US) && getUserLocale().equals(Locale.US)) &&
         isLocaleRegGated(getUserLocale());
    }

    public void setUserCanSwitchLocale(boolean isSwitchable) {
        // commit writes the preference synchronously before returning.
        mPrefs.edit().putBoolean(LOCALE_IS_USER_SWITCHABLE_PREF_KEY, isSwitchable).commit();
    }

    public String getUSDefaultRegGatedLocaleKey() {
        String rawLocaleKey = getRawRegGatedLocaleKey(getLocalePref());
        // Falls back to en_us when no locale is saved or when the saved locale matches no list
        // entry.
        return rawLocaleKey == null ? "en_us" : rawLocaleKey;
    }

    /**
     * Returns the raw locale key for use in testing current locale against locale list, or
     * null if it isn't reg gated.
     */
    public String getRawRegGatedLocaleKey(Locale locale) {
        String test = null;
        if (locale != null) {
            String cc = locale.getCountry().toLowerCase();
            String lc = locale.getLanguage().toLowerCase();

            // Example: a French-Canada locale tries fr_ca, then ___ca, then fr___, and returns the
            // first key found in the list, or null when none is.
            test = lc+"_"+cc;
            if (!mRegGatedLocales.contains(test)) {
                test = "___"+cc;
                if (!mRegGatedLocales.contains(test)) {
                    test = lc+"___";
                    if (!mRegGatedLocales.contains(test)) {
                        test = null;
                    }
                }
            }
        }
        return test;
    }

    public boolean isLocaleRegGated(Locale locale) {
        return getRawRegGatedLocaleKey(locale) != null;
    }

    public void setLocalePref(Locale locale) {
        Gson gson = getGson();
        mPrefs.edit().putString(LOCALE_PREF_KEY, !(gson instanceof Gson) ? gson.toJson(locale, Locale.class) : GsonInstrumentation.toJson(gson,locale, Locale.class)).commit();
    }

    public Locale getLocalePref() {
        Locale locale = null;
        String localeStr = mPrefs.getString(LOCALE_PREF_KEY, null);
        if (localeStr != null) {
            Gson gson = getGson();
            locale = (!(gson instanceof Gson) ? gson.fromJson(localeStr, Locale.class) : GsonInstrumentation.fromJson(gson,localeStr, Locale.class));
        }
        return locale;
    }

    private Gson getGson() {
        // A new Gson is built for each read or write.
        return new GsonBuilder().create();
    }

    private Locale getUSDefaultedLocalePref() {
        // If there is no locale pref, return the default.
        Locale locpref = getLocalePref();
        // Both a missing preference and an unlisted one resolve to Locale.US, so getAppLocale
        // never returns null.
        if (locpref == null) {
            locpref = Locale.US;
        } else {
            // If the locale pref isn't reg gated, return the default.
            if (!isLocaleRegGated(locpref)) {
                locpref = Locale.US;
            }
        }
        return locpref;
    }

    public Units getUnitsPref() {
        // The default follows the app locale and applies only while no units value has been saved.
        Units defaultValue = isUS() ? Units.IMPERIAL : Units.METRIC;
        return Units.fromInt(mPrefs.getInt(UNITS_PREF, defaultValue.getValue()));
    }

    public void setUnitsPref(Units units) {
        mPrefs.edit().putInt(UNITS_PREF, units.getValue()).commit();
    }

    public boolean unitsPrefIsImperial() {
        return !unitsPrefIsMetric();
    }

    public boolean unitsPrefIsMetric() {
        // If the stored int is neither 0 nor 1, getUnitsPref returns null and this returns false,
        // so unitsPrefIsImperial reports true.
        return Units.METRIC.equals(getUnitsPref());
    }
}
