/*
 * Supplies the member timestamp path, GET as the HTTP method and true for requiresAuth, which
 * subclasses may still override here.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class GetChildUpdateTsConfig extends ServiceConfig {

	private final boolean REQUIRES_AUTH = true;

	@Override
	public boolean requiresAuth() {
		return REQUIRES_AUTH;
	}
	
	private final String PATH = "/ws/external/member/timestamp/v1";

	@Override
	public String path() {
		return PATH;
	}

	@Override
	public HttpMethod method() {
		return HttpMethod.GET;
	}

}
