package com.fenvetix.app.service.util;

import com.fenvetix.app.service.exception.BcServiceErrorCode;

import java.util.List;

/**
 * ResponseHandler 
 * objects provide interfaces for object handling and validation of service responses
 *
 */
public interface ResponseHandler {
	/**
	 * The generic return type is inferred by the caller, so a wrong target type fails only at
	 * runtime with a ClassCastException.
	 */
	public abstract <T> T getResponseObject();
	public abstract boolean hasErrors();
	public abstract List<BcServiceErrorCode> getErrors();
}
