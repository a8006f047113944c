/*
 * Supplies the service host, ports and scheme as @Named values from resources whose names end in
 * the LocaleUtils locale key. Each provider builds the name, finds the resource id by reflection
 * on an R class and reads the value, defaulting ports and scheme when it is missing.
 */
package com.fenvetix.app.config;

import android.content.Context;

import com.fenvetix.app.BcEnv;
import com.fenvetix.app.LocaleUtils;
import com.fenvetix.app.service.ServiceConfig.ServiceScheme;
import com.fenvetix.calendarapp.R;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import java.lang.reflect.Field;

public class ServiceHostConfigModule extends AbstractModule {

    private final int DEFAULT_SSL_PORT = 443;
    private final int DEFAULT_PORT = 80;

    private final Context mCtxt;
    private final LocaleUtils mLocaleUtils;
    private final BcEnv mEnv;

    public ServiceHostConfigModule(Context ctxt, LocaleUtils localeUtils, BcEnv env) {
        mCtxt = ctxt;
        mLocaleUtils = localeUtils;
        mEnv = env;
    }

    @Override
    protected void configure() {

    }

    /**
     * The host has no default: a missing resource gives id 0, and getString(0) throws
     * Resources.NotFoundException.
     */
    @Provides @Named("ServiceHost") String getServiceHost() {
        int resid = getResId(getLocaleResourceName("service_host"), R.string.class);
        return mCtxt.getResources().getString(resid);
    }

    @Provides @Named("ServicePort") Integer getServicePort() {
        int resid = getResId(getLocaleResourceName("service_port"), R.integer.class);
        return resid == 0 ? DEFAULT_PORT : mCtxt.getResources().getInteger(resid);
    }

    @Provides @Named("ServiceSSLPort") Integer getServiceSSLPort() {
        int resid = getResId(getLocaleResourceName("service_ssl_port"), R.integer.class);
        return resid == 0 ? DEFAULT_SSL_PORT : mCtxt.getResources().getInteger(resid);
    }

    @Provides @Named("ServiceScheme") ServiceScheme getServiceScheme() {
        // A present value must spell a ServiceScheme constant name exactly, or valueOf throws
        // IllegalArgumentException.
        int resid = getResId(getLocaleResourceName("service_scheme"), R.string.class);
        // A missing resource yields id 0 and so selects https.
        return resid == 0 ? ServiceScheme.HTTPS : ServiceScheme.valueOf(mCtxt.getResources().getString(resid));
    }

    private String getLocaleResourceName(String name) {
        // With a locale key xx, service_port becomes service_port_xx.
        return name + "_" + mLocaleUtils.getRegGatedLocaleKey();
    }

    // Resolves a resource id by its field name in the given R class; 0 if not found
    private int getResId(String variableName, Class<?> clazz) {
        int ret = 0;
        try {
            // getField finds only public fields and getInt(null) reads a static one; any
            // reflection failure is swallowed, leaving 0.
            Field field = clazz.getField(variableName);
            ret = field.getInt(null);
        } catch (Exception ignored) {
        }
        return ret;
    }
}
