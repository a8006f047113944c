/*
 * Configures a POST to the baby profile path with authentication required; all other settings stay
 * as ServiceConfig defines them.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class AddOrUpdateChildConfig extends ServiceConfig {

    private final String PATH = "/secure/mobile/profile/baby.htm";

    @Override
    public String path() {
        return PATH ;
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    private final boolean REQUIRES_AUTH = true;

    @Override
    public final boolean requiresAuth() {
        return REQUIRES_AUTH;
    }
}
