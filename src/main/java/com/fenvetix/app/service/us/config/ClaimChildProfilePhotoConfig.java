/*
 * Configures an authenticated GET to the baby photo claim path; scheme() only returns the
 * inherited value, but marking it final stops subclasses from choosing a different scheme.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class ClaimChildProfilePhotoConfig extends ServiceConfig {

    private final String PATH = "/mobile/photo/claim/addBabyPhoto.htm";

    @Override
    public String path() {
        return PATH ;
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.GET;
    }

    private final boolean REQUIRES_AUTH = true;

    @Override
    public final boolean requiresAuth() {
        return REQUIRES_AUTH;
    }

    @Override
    public final ServiceScheme scheme() {
        return super.scheme();
    }
}
