/*
 * Sends a form POST as multipart, adding an image stream beside the string parameters.
 * setImageInputStreamWithKey must be called before executing, because getHttpEntity reads both
 * fields when building the body.
 */
package com.fenvetix.app.service.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadImageServiceExecutor extends HttpServiceExecutor {


    private static String MIME_TYPE = "image/jpeg";


    private InputStream mImageInputStream;

    private String mImageKey;

    public void setImageInputStreamWithKey(InputStream inputStream, String imageKey) {
        mImageInputStream = inputStream;
        mImageKey = imageKey;
    }
	
	@Override
	HttpEntity getHttpEntity(Map<String, String> requestParams) throws UnsupportedEncodingException {
		MultipartEntity mpe = new MultipartEntity();
		// Each parameter becomes a text part; a null requestParams throws here.
		for (String key : requestParams.keySet()) {
			mpe.addPart(key, new StringBody(requestParams.get(key)));
		}
		// The image key is both the part name and the file name; the stream is read only when the
		// body is sent.
		mpe.addPart(mImageKey, new InputStreamBody(mImageInputStream, MIME_TYPE, mImageKey));
		return mpe;
	}

}
