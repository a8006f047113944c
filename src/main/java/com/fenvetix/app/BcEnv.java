/*
 * Defines a fixed set of three named backend environments, prod, stag and qa, and saves the chosen
 * one by name in the install preferences file. The constructor is private, so the three static
 * instances are the only ones. Lookups by name go through envMap, and getAllEnvs lists them in
 * prod, stag, qa order.
 */
package com.fenvetix.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BcEnv {
    private static final String BCENV_PREF_KEY = "env_pref";

    public static final BcEnv PROD, STAG, QA;

    private static Map<String, BcEnv> envMap;
    private static List<BcEnv> allEnvs;

    static {
        PROD = new BcEnv("prod");
        STAG = new BcEnv("stag");
        QA = new BcEnv("qa");

        envMap = new HashMap<String, BcEnv>(3);
        envMap.put(STAG.getName(), STAG);
        envMap.put(QA.getName(), QA);
        envMap.put(PROD.getName(), PROD);

        allEnvs = new LinkedList<BcEnv>();
        allEnvs.add(PROD);
        allEnvs.add(STAG);
        allEnvs.add(QA);
    }

    private String mName;

    private BcEnv(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static BcEnv getValueFromName(String env) {
        return envMap.get(env);
    }

    public static BcEnv getBcEnvPref(Context ctxt) {
        // Delegates to getDefaultProdEnvPref, so both return the same environment.
        return getDefaultProdEnvPref(ctxt);
    }

    public static BcEnv getDefaultProdEnvPref(Context context) {
        SharedPreferences prefs = InstallPrefs.getInstance(context);
        // Falls back to PROD when nothing is stored; a stored name that is not in envMap yields
        // null.
        return envMap.get(prefs.getString(BCENV_PREF_KEY, PROD.getName()));
    }

    public static void setBcEnvPref(BcEnv env, Context context) {
        InstallPrefs.getInstance(context).edit().putString(BCENV_PREF_KEY, env.getName()).commit();
    }

    public static List<BcEnv> getAllEnvs() {
        return allEnvs;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public boolean equals(Object other) {
        // Compares by name, matching hashCode, so map and list lookups agree.
        return other instanceof BcEnv && mName.equals(((BcEnv) other).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }
}
