/*
 * Holds an image upload's URI and receipt text; setUploadUri parses with URI.create, so a
 * malformed string throws IllegalArgumentException.
 */
package com.fenvetix.app.service;

import java.net.URI;

public class BcImageUploadReceipt {
	private URI uploadUri;
	private String receipt;
	
	public void setUploadUri(final String uploadUri) {
		this.uploadUri = URI.create(uploadUri);
	}
	public URI getUploadUri() {
		return uploadUri;
	}
	public void setReceipt(final String receipt) {
		this.receipt = receipt;
	}
	public String getReceipt() {
		return receipt;
	}
	
	
}
