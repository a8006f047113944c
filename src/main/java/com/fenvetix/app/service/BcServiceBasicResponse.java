/*
 * Adds a typed payload to a service response; the payload comes from the constructor or setPayload
 * and stays null if neither sets it.
 */
package com.fenvetix.app.service;

public class BcServiceBasicResponse<T> extends BcServiceResponse {
	
	private T responseObj;

    public BcServiceBasicResponse(T responseObj) {
        this.responseObj = responseObj;
    }

    public BcServiceBasicResponse() {
    }

    public void setPayload(T responseObj) {
        this.responseObj = responseObj;
    }

    public T getPayloadContent() {
        return responseObj;
    }
}
