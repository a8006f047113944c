/*
 * Uploads a child's profile photo in three steps: it fetches an upload receipt, uploads the image
 * with it, and then claims the photo for the child with the same receipt. setChildId and one of
 * the setPhoto overloads must be called before execute. execute returns the claim service's
 * string, or null when no receipt comes back or the upload status is not 200.
 */
package com.fenvetix.calendarapp.app.service;

import android.graphics.Bitmap;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.ClaimChildProfilePhoto;
import com.fenvetix.app.service.GetImageUploadReceipt;
import com.fenvetix.app.service.UploadImage;
import com.google.inject.Inject;

import java.io.File;

public class UploadChildProfilePhoto implements BcService<String> {

	private GetImageUploadReceipt mReceiptSvc;
	private UploadImage mUploadImageSvc;
	private ClaimChildProfilePhoto mClaimSvc;

	@Inject
	public UploadChildProfilePhoto(GetImageUploadReceipt receiptSvc, UploadImage uploadImageSvc,
			ClaimChildProfilePhoto claimSvc) {
		mReceiptSvc = receiptSvc;
		mUploadImageSvc = uploadImageSvc;
		mClaimSvc = claimSvc;
	}
	
	public void setChildId(long childId) {
		mClaimSvc.setChildId(childId);
	}
	
	public void setPhoto(Bitmap childPhoto) {
		mUploadImageSvc.setImageBitmap(childPhoto);
	}

	public void setPhoto(File childPhoto) {
		mUploadImageSvc.setImageFile(childPhoto);
	}
	
	@Override
    public String execute() throws Exception {
		String photoUrl = null;
	    // The same receipt is handed to both the upload and the claim service.
	    final ImageUploadReceipt receipt = mReceiptSvc.execute();
	    if(null != receipt) {
	    	mUploadImageSvc.setReceipt(receipt);
	    	// claim the photo only if the upload returned HTTP 200
	    	if(Integer.valueOf(200).equals(mUploadImageSvc.execute())) {
	    		mClaimSvc.setReceipt(receipt);
	    		photoUrl = mClaimSvc.execute();
	    	}
	    }
	    return photoUrl;
    }

	@Override
    public String getRawResponse() {
	    // Always null, so callers get no raw response from this composite.
	    return null;
    }
}
