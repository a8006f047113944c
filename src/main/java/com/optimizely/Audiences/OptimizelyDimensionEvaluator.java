/*
 * Gives one check per audience dimension and one getter per device or app value. Every dimension
 * check returns false whatever map it receives, and every getter returns null, except hasPPID,
 * which returns false.
 */
package com.optimizely.Audiences;

import java.util.Map;

/**
 * Fake.
 */

public class OptimizelyDimensionEvaluator {

    /**
     * The values map is never read, so null or empty input also yields false.
     */
    public boolean evaluateAppVersionDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateOSVersionDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateHasPPIDDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateDeviceModelDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateCustomTagDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateOptimizelySDKVersionDimension(final Map<String, String> values) {
        return false;
    }

    public boolean evaluateLanguageDimension(final Map<String, String> values) {
        return false;
    }


    ////////////
    // Utilities
    ////////////

    public String getAppVersion() {
        return null;
    }

    public String getOSVersion() {
        return null;
    }

    public boolean hasPPID() {
        return false;
    }

    public String getDeviceModel() {
        return null;
    }

    /**
     * Returns null rather than an empty map, so callers must check it before iterating.
     */
    public Map<String, String> getCustomTags() {
        return null;
    }

    public String getOptimizelySDKVersion() {
        return null;
    }

    public String getLanguage() {
        return null;
    }
}
