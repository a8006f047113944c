/*
 * Supplies a fixed claim-avatars path, GET as the HTTP method and a required-auth flag of true as
 * ServiceConfig overrides.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class ClaimChildProfilePhotoConfig extends ServiceConfig {

	private final String PATH = "/ws/external/mobileApp/baby/claimBabyAvatars/v1";
	@Override
	public String path() {
		return PATH;
	}

	private final boolean REQUIRES_AUTH = true;
    /**
     * Overrides ServiceConfig.requiresAuth even without the annotation, and final stops subclasses
     * from changing it.
     */
    public final boolean requiresAuth() {
    	return REQUIRES_AUTH;
    }
    
	@Override
	public HttpMethod method() {
		return HttpMethod.GET;
	}

}
