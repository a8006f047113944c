/*
 * Reads build and environment details from properties files packaged in assets and formats them
 * into a version string. loadBuildData supplies the build number, branch and build time;
 * loadEnvData reads the environment name and falls back on the branch from loadBuildData;
 * getVersionText combines both with the app's version name.
 */
package com.fenvetix.calendarapp.app;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.fenvetix.calendarapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.joda.time.DateTime;

public class ResourceHelper
{
    /**
     * Returns null when the asset cannot be opened or read; keys absent from the file leave the
     * matching BuildData field at its default.
     */
    static BuildData loadBuildData(ContextWrapper contextWrapper) {
        Resources resources = contextWrapper.getResources();
        AssetManager assetMgr = resources.getAssets();
        BuildData buildData = null;
        try {
            InputStream buildNumberInputStream =
                    assetMgr.open("buildNumber.properties");
            Properties properties = new Properties();

            // Use shipped configuration file to set default values
            properties.load(buildNumberInputStream);
            buildData = new BuildData();
            String buildNumber = properties.getProperty("buildNumber");
            if (buildNumber != null) {
                buildData.buildNumber = buildNumber;
            }
            String branchName = properties.getProperty("scmBranch");
            if (branchName != null) {
                buildData.scmBranch = branchName;
            }
            // A missing or non-numeric buildTime throws NumberFormatException, which is logged and
            // leaves buildDate unset; a valid value is read as epoch milliseconds.
            String buildTimeStamp = properties.getProperty("buildTime");
            try {
                buildData.buildDate = new DateTime(Long.parseLong(buildTimeStamp));
            } catch (NumberFormatException e)
            {
                Log.e("BaseApplication", e.getMessage());
            }
        } catch (IOException e) {
            Log.e("BaseApplication", e.getMessage());
        }

        return buildData;
    }

    // what enviromment are we running in?
    public static String loadEnvData(ContextWrapper contextWrapper)
    {
        Resources resources = contextWrapper.getResources();
        AssetManager assetMgr = resources.getAssets();
        String env;
        try
        {
            InputStream envInputStream =
                    assetMgr.open("environment.properties");
            Properties envProperties = new Properties();

            // Use shipped configuration file to read env properties
            envProperties.load(envInputStream);
            // A file that exists but has no env key falls through to prod, not to the branch
            // check.
            env = envProperties.getProperty("env");
            if (env != null) {
                return env;
            }
        }
        catch (IOException e)
        {
            Log.e("BaseApplication", e.getMessage());

            // if we're missing the prop file, assume test/prod by branch name
            BuildData buildData = loadBuildData(contextWrapper);
            // Example: no environment file and branch trunk give test; no file with any other
            // branch, or with no build data, gives prod.
            if (buildData != null && "trunk".equals(buildData.scmBranch))
            {
                return "test";
            }
        }

        return "prod";
    }

    public static String getVersionText(ContextWrapper contextWrapper, BaseApplication baseApplication) {
        BuildData buildData = loadBuildData(contextWrapper);
        Resources resources = contextWrapper.getResources();
        // Returns an empty string when build data is missing; otherwise the four format arguments
        // are version name, environment, build number and branch, each null replaced by unk.
        return (buildData == null || resources == null) ? "" : resources.
                getString(R.string.about_version,
                (baseApplication.getVersionName() == null) ? "unk" : baseApplication.getVersionName(),
                loadEnvData(baseApplication),
                (buildData == null || buildData.buildNumber == null) ? "unk" : buildData.buildNumber,
                (buildData == null || buildData.scmBranch == null) ? "unk" : buildData.scmBranch);
    }
}
