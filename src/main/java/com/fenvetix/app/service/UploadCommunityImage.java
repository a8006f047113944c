/*
 * Wraps UploadImage so that a bitmap upload returns the reply's raw text instead of the parsed
 * Integer. The constructor switches the wrapped service to the JSON response format. Callers set
 * the receipt, the bitmap and optionally the field key before execute.
 */
package com.fenvetix.app.service;

import android.graphics.Bitmap;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.google.inject.Inject;

public class UploadCommunityImage implements BcService<String> {
	
	UploadImage mUploadImageSvc;
	
	@Inject
	public UploadCommunityImage(UploadImage uploadImageSvc) {
		mUploadImageSvc = uploadImageSvc;
		mUploadImageSvc.setRespFmt(UploadImage.RespFmt.JSON);
	}
	
	public void setImageBitmap(Bitmap imageBitmap) {
		mUploadImageSvc.setImageBitmap(imageBitmap);
	}
	
	public void setReceipt(ImageUploadReceipt receipt) {
		mUploadImageSvc.setReceipt(receipt);
	}
	
	public void setImageKey(String key) {
		mUploadImageSvc.setImageKey(key);
	}
	
	@Override
	public String execute() throws Exception {
		// The parsed Integer is discarded, and only the raw body is handed back.
		mUploadImageSvc.execute();
		return mUploadImageSvc.getRawResponse();
	}

	@Override
	public String getRawResponse() {
		return mUploadImageSvc.getRawResponse();
	}
}
