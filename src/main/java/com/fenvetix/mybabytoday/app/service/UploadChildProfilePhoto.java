package com.fenvetix.mybabytoday.app.service;

import android.graphics.Bitmap;

import com.fenvetix.app.service.BcImageUploadReceipt;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.ClaimChildProfilePhoto;
import com.fenvetix.app.service.GetImageUploadReceipt;
import com.fenvetix.app.service.UploadImage;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;

import java.io.File;

/**
 * This is a utility service to mash together some primitive services: it gets an upload
 * receipt, uploads the image and claims it as the child's profile photo.
 */
public class UploadChildProfilePhoto implements BcService {

	private long childId;
	private UploadImage uploadImageService;
	
	private boolean testAuthDenied = false;

	/**
	 * Either constructor builds the image upload now; nothing is sent until execute runs.
	 */
	public UploadChildProfilePhoto(long childId, File childPhotoFile) {
		this.childId = childId;
		this.uploadImageService = new UploadImage(childPhotoFile);
	}

	public UploadChildProfilePhoto(long childId, Bitmap childPhoto) {
		this.childId = childId;
		this.uploadImageService = new UploadImage(childPhoto);
	}
	
	/**
	 * Gets a receipt, uploads the image with it and claims the receipt for the child. Returns the
	 * claimed image URL, or null if there is no receipt or the upload status is not 200.
	 */
	@Override
	public String execute() throws Exception {
		String imageUrl = null;
		
		// Test mode fails a single call and clears itself first, so the retry after re-login goes
		// through normally.
		if (this.testAuthDenied) {
			// reset the mode early for testing purposes
			this.testAuthDenied = false;
			throw new BcServiceException(BcServiceErrorCode.AUTH_DENIED);
		}

		// receipt for the image upload
		BcImageUploadReceipt receipt = getUploadReceipt();

		if (null != receipt) {
			uploadImageService.setReceipt(receipt);

			// Compares with equals so a null or non-Integer upload result counts as failure rather
			// than throwing.
			if (new Integer(200).equals(uploadImageService.execute())) {

				ClaimChildProfilePhoto claimSvc = new ClaimChildProfilePhoto(
						this.childId, receipt.getReceipt());
				imageUrl = (String) claimSvc.execute();
			}
		}

		return imageUrl;
	}

	private BcImageUploadReceipt getUploadReceipt() throws Exception {
		GetImageUploadReceipt receiptService = new GetImageUploadReceipt();
		BcImageUploadReceipt receipt = (BcImageUploadReceipt) receiptService
				.execute();

		return receipt;
	}
	
	@Override
	public void testAuthDeniedMode(boolean test) {
		this.testAuthDenied = test;
	}
}
