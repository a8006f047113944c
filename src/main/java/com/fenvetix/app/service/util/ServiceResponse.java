/*
 * Access to a response body as reader or string, and its status code.
 */
package com.fenvetix.app.service.util;

import java.io.Reader;

public interface ServiceResponse {
	public Reader getResponseReader();
	public String getRawResponse();
	public int getResponseCode();
}
