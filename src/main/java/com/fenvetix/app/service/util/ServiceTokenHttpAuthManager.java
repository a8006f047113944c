/*
 * Keeps a service token through a ServiceTokenPersistor: authorizeRequest adds the stored token to
 * outgoing parameters, storeCredentials saves a new token found in a response body, and
 * clearCredentials removes it along with any injected cookie store.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.ServiceTokenPersistor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.InputSource;

public class ServiceTokenHttpAuthManager implements HttpAuthManager {

	private CookieStore mCookieStore = null;
	private final ServiceTokenPersistor mTokenPersistor;

	@Inject
	public ServiceTokenHttpAuthManager(ServiceTokenPersistor tokenPersistor) {
		mTokenPersistor = tokenPersistor;
	}

    @Inject(optional=true)
    public void setCookieStore(@Named("ServiceCookieStore") CookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

	@Override
	public void authorizeRequest(final AbstractHttpClient client, final Map<String, String> requestParams) {
		// An empty or missing token leaves the parameters untouched.
		final String authToken = mTokenPersistor.getServiceToken();
		if (authToken != null && authToken.length() > 0) {
			// Writes into the caller's map, so requestParams must be non-null and mutable; the
			// token then goes out as a query or form parameter named authToken.
			requestParams.put("authToken", authToken);
		}
	}
	
	@Override
	public void storeCredentials(final AbstractHttpClient client, final HttpServiceResponse response) {
        // Reads a fresh reader over the cached body, so this does not consume the stream for later
        // callers. A missing element (a failed login) evaluates to an empty string and keeps the
        // stored token.
        final XPath xpath = XPathFactory.newInstance().newXPath();
		// A parse failure leaves this null and the stored token unchanged.
		String authToken = null;
		try {
			authToken = xpath.evaluate("//authToken", new InputSource(response.getResponseReader()));
		} catch (XPathExpressionException e) {
		}
		if (authToken != null && authToken.length() > 0) mTokenPersistor.persistServiceToken(authToken);
	}
	
	@Override
	public void clearCredentials() {
		// Also clears the cookie store injected under the name ServiceCookieStore, if any.
		mTokenPersistor.clearServiceToken();
        if (mCookieStore != null)
            mCookieStore.clear();
	}
	
	@Override
	public boolean hasCredentials() {
		return mTokenPersistor.hasServiceToken();
	}
	
}
