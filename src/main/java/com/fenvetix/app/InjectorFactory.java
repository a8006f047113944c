/*
 * Builds a Guice injector from the app config and service host modules. The environment is passed
 * only to ServiceHostConfigModule, while both modules get the context and locale utils.
 */
package com.fenvetix.app;

import android.content.Context;

import com.fenvetix.app.config.AppConfigModule;
import com.fenvetix.app.config.ServiceHostConfigModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

public class InjectorFactory {

    private final LocaleUtils mLocaleUtils;
    private final Context mCtxt;
    private final BcEnv mEnv;

    public InjectorFactory(LocaleUtils localeUtils, Context ctxt, BcEnv env) {
        mLocaleUtils = localeUtils;
        mCtxt = ctxt;
        mEnv = env;
    }

    public Injector get() {
        // Each call builds a new injector, so singleton bindings are not shared between calls.
        return Guice.createInjector(getModule());
    }

    public Module getModule() {
        return Modules.combine(new AppConfigModule(mCtxt, mLocaleUtils),
                new ServiceHostConfigModule(mCtxt, mLocaleUtils, mEnv));
    }
}
