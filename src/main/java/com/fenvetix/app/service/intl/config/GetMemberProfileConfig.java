/*
 * Supplies the member path, GET as the HTTP method and a final required-auth flag of true as
 * ServiceConfig overrides.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class GetMemberProfileConfig extends ServiceConfig {

	private final String PATH = "/ws/external/member/v1";
	@Override
	public String path() {
		return PATH;
	}

	private final boolean REQUIRES_AUTH = true;
    @Override
    public final boolean requiresAuth() {
    	return REQUIRES_AUTH;
    }
    
	@Override
	public HttpMethod method() {
		return HttpMethod.GET;
	}

}
