/*
 * Holds the SDK version parts and platform name as constants; sdkVersion joins the parts with dots
 * into "1.0.2", and majorMinorVersion gives "1.0".
 */
package com.optimizely;

public final class Build {
    public static final String majorVersion = "1";
    public static final String minorVersion = "0";
    public static final String buildVersion = "2";
    public static final String platform     = "android";

    public static String sdkVersion() {
        return String.format("%s.%s.%s", majorVersion, minorVersion, buildVersion);
    }

    public static String majorMinorVersion() {
        return String.format("%s.%s", majorVersion, minorVersion);
    }
}
