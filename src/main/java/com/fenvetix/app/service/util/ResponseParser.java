/*
 * Parser contract returning a typed payload object and typed errors.
 */
package com.fenvetix.app.service.util;

import java.util.List;

public interface ResponseParser {
	public abstract <T> T getPayloadObject();
    public abstract <E> List<E> getErrors();
}
