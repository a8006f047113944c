package com.fenvetix.app.service.util;

/**
 * ResponseHandlerFactory 
 * objects create instances of ResponseHandlers
 *
 */
public interface ResponseHandlerFactory {
	/**
	 * Builds a handler bound to a single response.
	 */
	public ResponseHandler create(ServiceResponse response);
}
