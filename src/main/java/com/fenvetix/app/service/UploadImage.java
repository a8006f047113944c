/*
 * Sends one image to the receipt's upload URI with a POST and returns the Integer that the
 * injected response handler parses from the reply. execute first builds the image stream and hands
 * it to the executor under mImageKey. It then sends the request parameters with a config built
 * from the receipt, and raises any handler errors as BcServiceExceptionSet. The receipt must be
 * set before execute, because both the URL and the parameters read it.
 */
package com.fenvetix.app.service;

import android.graphics.Bitmap;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.service.util.ResponseHandler;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceResponse;
import com.fenvetix.app.service.util.UploadImageServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * UploadImage posts an image to the upload URI of a receipt. The response
 * format defaults to xml and can be switched to JSON via setRespFmt.
 * 
 * Callers should:
 *   (1) Set the receipt
 *   (2) Set the image file or bitmap
 *   (3) Call execute()
 */
public class UploadImage implements BcService<Integer> {
	/**
	 * Chooses the value of the _fmt request parameter; getType gives the lowercase text that is
	 * actually sent.
	 */
	enum RespFmt { XML("xml"), JSON("json"); //$NON-NLS-1$ //$NON-NLS-2$
		private String mType;
		
		private RespFmt(String type) {
			mType = type;
		}
		
		public String getType() {
			return mType;
		}
	};
	
	private File 			mImageFile;
	private Bitmap   		mImageBitmap;
	private ImageUploadReceipt mReceipt;
	
	private final Bitmap.CompressFormat BITMAP_COMPRESSION_FORMAT = Bitmap.CompressFormat.JPEG;
	private final String				IMAGE_FIELD_NAME		  = "imagefile"; //$NON-NLS-1$
	private final int					COMPRESSION_QUALITY	  	  = 80;
	/**
	 * Field name for the image part and also the prefix of the receipt parameter; with the
	 * default, the receipt goes out as imagefile_receipt.
	 */
	private String						mImageKey				  = IMAGE_FIELD_NAME;
	private RespFmt						mRespFmt				  = RespFmt.XML;
	private UploadImageServiceExecutor 	mServiceExecutor;
	/**
	 * Holds the last reply; getRawResponse reads it, so it has content only after execute has run.
	 */
	private ServiceResponse				mResponse;
	private ResponseHandlerFactory		mResponseHandlerFactory;
	
	@Inject
	public UploadImage(
			UploadImageServiceExecutor serviceExecutor,
			@Named("UploadImageResponse") ResponseHandlerFactory responseHandlerFactory) {
		mServiceExecutor 			= serviceExecutor;
		mResponseHandlerFactory 	= responseHandlerFactory;
	}
	
	@Override
	public Integer execute() throws Exception {
		// The stream is prepared before the request, so a missing image fails with IOException
		// before anything is sent.
		mServiceExecutor.setImageInputStreamWithKey(getImageInputStream(), mImageKey);
		mResponse = mServiceExecutor.executeService(getServiceConfig(), getRequestParams());
		ResponseHandler responseHandler = mResponseHandlerFactory.create(mResponse);
		if(responseHandler.hasErrors()) { 			
			throw new BcServiceExceptionSet(responseHandler.getErrors());
		}
		return (Integer) responseHandler.getResponseObject();
	}
	
	public void setImageKey(String imageKey) {
		mImageKey = imageKey;
	}

	/**
	 * A fresh config is built on every call and only its method and URL are set, so host, port and
	 * the other settings keep the ServiceConfig defaults.
	 */
	protected ServiceConfig getServiceConfig() {
		ServiceConfig serviceConfig = new ServiceConfig();
		serviceConfig.setMethod(ServiceConfig.HttpMethod.POST);
		serviceConfig.setUrl(mReceipt.getUploadUri().toString());
		return serviceConfig;
	}
	
	public void setImageBitmap(Bitmap imageBitmap) {
		mImageBitmap = imageBitmap;
	}

	public void setImageFile(File imageFile) {
		mImageFile = imageFile;
	}
	
	public void setReceipt(ImageUploadReceipt receipt) {
		mReceipt = receipt;
	}
	
	public void setRespFmt(RespFmt respFmt) {
		mRespFmt = respFmt;
	}

	@Override
	public String getRawResponse() {
		return mResponse.getRawResponse();
	}

	private Map<String, String> getRequestParams() throws IOException {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Example: with the default key and format, the parameters are imagefile_receipt, resp=1,
		// _upload_api_rev=.2 and _fmt=xml; after setRespFmt(JSON), _fmt becomes json.
		requestParams.put(mImageKey + "_receipt", mReceipt.getReceipt()); //$NON-NLS-1$
		requestParams.put("resp", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		requestParams.put("_upload_api_rev", ".2"); //$NON-NLS-1$ //$NON-NLS-2$
		requestParams.put("_fmt", mRespFmt.getType());
		return requestParams;		
	}
	
	private InputStream getImageInputStream() throws IOException {
		// When both a file and a bitmap are set, the file wins; with neither, the bitmap branch
		// throws IOException.
		return (null != mImageFile) ? getImageInputStreamFromFile(mImageFile) :
										getImageInputStreamFromBitmap(mImageBitmap);
	}
	
	private InputStream getImageInputStreamFromFile(File imageFile) throws IOException {
		if(null == imageFile) {
			throw new java.io.IOException();
		}
		return new BufferedInputStream(new FileInputStream(imageFile)); 
	}
	
	private InputStream getImageInputStreamFromBitmap(Bitmap imageBitmap) throws IOException {
		if(null == imageBitmap) {
			throw new java.io.IOException();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		// JPEG compression at quality 80 writes the whole image into memory, so the returned
		// stream holds every byte before the upload starts.
		imageBitmap.compress(BITMAP_COMPRESSION_FORMAT, COMPRESSION_QUALITY, bos);
		return new ByteArrayInputStream(bos.toByteArray()); 
	}
}
