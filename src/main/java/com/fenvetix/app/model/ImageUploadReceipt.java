/*
 * Pairs an upload URI with a receipt string. The URI string is parsed when set, so invalid syntax
 * throws IllegalArgumentException and null throws NullPointerException.
 */
package com.fenvetix.app.model;

import java.io.Serializable;
import java.net.URI;

public class ImageUploadReceipt implements Serializable {

	private URI mUploadUri;
	private String mReceipt;
	
	public ImageUploadReceipt(){
	}
	
	public ImageUploadReceipt(String uploadUri, String uploadReceipt) 
	{
		setUploadUri(uploadUri);
		setReceipt(uploadReceipt);
	}
	
	public void setUploadUri(String uploadUri){
		mUploadUri = URI.create(uploadUri);
	}
	
	public URI getUploadUri(){
		return mUploadUri;
	}
	
	public void setReceipt(String receipt){
		mReceipt = receipt;
	}
	
	public String getReceipt(){
		return mReceipt;
	}
	
}
