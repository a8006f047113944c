/*
 * Contract for a remote service call: execute runs it and returns the typed result, and
 * getRawResponse returns the unparsed reply.
 */
package com.fenvetix.app.service;

public interface BcService<T> {
	public <T> T execute ()  throws Exception;
	public String getRawResponse();
}
