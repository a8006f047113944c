/*
 * Configures an authenticated GET to the photo receipt path; the scheme() override just returns
 * the inherited scheme and, unlike requiresAuth(), stays open for subclasses to override.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class GetImageUploadReceiptConfig extends ServiceConfig {

    private final String PATH = "/mobile/photo/receipt.htm";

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
	public ServiceScheme scheme() {
		return super.scheme();
	}
}
