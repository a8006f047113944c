/*
 * Configures the registration POST to the external mobile device path; like login, its response is
 * treated as a redirect and the authentication it yields is stored.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class RegisterMemberConfig extends ServiceConfig {

    private final String PATH = "/secure/registerExternalMobileDeviceWithPassword.htm";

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
