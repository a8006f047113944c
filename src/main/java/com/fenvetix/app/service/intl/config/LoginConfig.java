/*
 * Configures a POST to the login path and sets storesAuth to true; requiresAuth is not overridden
 * and keeps whatever ServiceConfig returns.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class LoginConfig extends ServiceConfig {
	
	private final String PATH = "/ws/external/login/v1";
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
