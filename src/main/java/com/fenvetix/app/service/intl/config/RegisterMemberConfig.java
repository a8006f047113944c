/*
 * Configures a POST to the registration path with storesAuth set to true, leaving requiresAuth to
 * ServiceConfig.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class RegisterMemberConfig extends ServiceConfig {
	
	private final String PATH = "/ws/external/mobileApp/registration/v1";
	@Override
	public String path() {
		return PATH;
	}

	private final boolean STORES_AUTH = true;
    @Override
    public boolean storesAuth() {
    	return STORES_AUTH;
    }
    
	@Override
	public HttpMethod method() {
		return HttpMethod.POST;
	}

}
