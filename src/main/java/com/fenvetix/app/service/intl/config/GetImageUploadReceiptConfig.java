/*
 * Supplies the grant-photo-receipt path, GET as the HTTP method and a required-auth flag of true,
 * the last one final against subclass changes.
 */
package com.fenvetix.app.service.intl.config;

import com.fenvetix.app.service.ServiceConfig;

public class GetImageUploadReceiptConfig extends ServiceConfig {
	private final String PATH = "/ws/external/mobileApp/baby/grantPhotoReceipt/v1";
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
