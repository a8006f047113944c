/*
 * Builds a ResponseParser over a reader on a response body.
 */
package com.fenvetix.app.service.util;

import java.io.Reader;

public interface ResponseParserFactory {
	public ResponseParser create(Reader responseReader);
}
