package com.fenvetix.app.service.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpResponse;

/**
 * Wraps an HttpResponse. The body stream is read once and cached, so repeated reads return the
 * same text.
 */
public class HttpServiceResponse implements ServiceResponse {

	private final int STREAM_BUFF_SIZE = 4096;
	private HttpResponse mResponse;
	private BufferedReader mResponseReader;
	private String mRawResp;

	public HttpServiceResponse(HttpResponse response) {
		mResponse = response;
	}

	@Override
	public Reader getResponseReader() {
		final String raw = getRawResponse();
		// A body that could not be read gives an empty reader, which the parsers treat as an
		// unreadable response.
		return new StringReader(raw == null ? "" : raw);
	}

	@Override
	public int getResponseCode() {
		return mResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Lines are joined with "\n" and the result is trimmed. An IOException gives null and leaves
	 * nothing cached, so a later call reads again from the partly consumed reader.
	 */
	@Override
	public String getRawResponse() {
		if (mRawResp != null)
			return mRawResp;

		final BufferedReader in = getBufferedReaderFromResponse(mResponse);
		if (in == null)
			return null;
		final StringBuilder sb = new StringBuilder();
		mRawResp = null;
		try {
			String s;
			while ((s = in.readLine()) != null) {
				sb.append(s).append("\n");
			}
		} catch (IOException e) {
			return mRawResp;
		}
		mRawResp = sb.toString().trim();

		return mRawResp;
	}

	/**
	 * The reader is created once. If opening the content fails it stays null, and getRawResponse
	 * then returns null.
	 */
	protected BufferedReader getBufferedReaderFromResponse(
			HttpResponse httpResponse) {
		if (mResponseReader == null) {
			try {
				mResponseReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()),
						STREAM_BUFF_SIZE);
			} catch (IOException e) {
				mResponseReader = null;
			}
		}
		return mResponseReader;
	}

}
