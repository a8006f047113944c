/*
 * Declares how an HTTP client's credentials are saved from a response, checked, cleared, and
 * applied to a request's headers.
 */
package com.fenvetix.app.service.util;

import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

public interface HttpAuthManager {
	
	public void storeCredentials(AbstractHttpClient httpClient, HttpServiceResponse response);
	
	public void clearCredentials();
	
	public boolean hasCredentials();

	public void authorizeRequest(AbstractHttpClient httpClient, Map<String,String> headers);

}
