/*
 * Locale queries handed to InjectorFactory and passed on to its config modules.
 */
package com.fenvetix.app;

import java.util.Locale;

public interface LocaleUtils {
    public Locale getAppLocale();

    public Locale getUserLocale();

    public boolean hasLocalePref();

    public boolean isIntl();

    public boolean isUS();

    public boolean isRegGated();

    public String getRegGatedLocaleKey();
}
