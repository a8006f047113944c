/*
 * Satisfies the service contract without any server call: execute only acts on the injected auth
 * manager and always reports true.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.service.util.HttpAuthManager;
import com.google.inject.Inject;

/**
 *
 * Just clears the http auth credentials.
 *
 */
public class Logout implements BcService<Boolean> {

    HttpAuthManager mAuthManager;

    /**
     * Injected through a setter, so mAuthManager stays null, and execute would fail, until the
     * injector has called this.
     */
    @Inject
    public void setAuthManager(
            HttpAuthManager authManager) {
        mAuthManager = authManager;
    }

    @Override
    public Boolean execute() throws Exception {

        mAuthManager.clearCredentials();

        return true;
    }

    @Override
    public String getRawResponse() { return null; }
}
