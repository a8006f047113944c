/*
 * Configures the login POST, marking its response as a redirect and as one whose authentication is
 * stored; whether it requires auth is left to ServiceConfig.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class LoginConfig extends ServiceConfig {

    private final String PATH = "/secure/mobile/login.htm";

    @Override
    public String path() {
        return PATH ;
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }
	
	@Override
	public boolean isRedirectedResponse() {
		return true;
	}

    private final boolean STORES_AUTH = true;

    @Override
    public boolean storesAuth() {
        return STORES_AUTH;
    }

}
