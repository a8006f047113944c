/*
 * Configures an authenticated GET to the member profile path; requiresAuth() is final so
 * subclasses cannot drop the authentication requirement, and all other settings come from
 * ServiceConfig.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class GetMemberProfileConfig extends ServiceConfig {

    private final String PATH = "/secure/mobile/profile/member.htm";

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
}
