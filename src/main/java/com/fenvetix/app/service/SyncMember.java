/*
 * Fetches the member profile from the server and returns it only when that profile's copy of the
 * child given to setChild has a later update date than the local child; otherwise it returns null.
 * setChild must be called before execute, since execute reads the child's uid and update date. If
 * the fetched profile has no child with that uid, a BcServiceExceptionSet with MISSING_CHILD is
 * thrown.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.google.inject.Inject;

public class SyncMember implements BcService<Member> {
	
	private GetChildUpdateTs 	mChildUpdateTsSvc;
	private GetMemberProfile 	mGetMemberProfileSvc;
	private Child				mChild;

	@Inject
	public SyncMember(
			GetChildUpdateTs childUpdateTsSvc,
			GetMemberProfile getMemberProfileSvc) {
		mChildUpdateTsSvc = childUpdateTsSvc;
		mGetMemberProfileSvc = getMemberProfileSvc;
	}
	
	public void setChild(Child child) {
		mChild = child;
	}
	
	@Override
	public Member execute() throws Exception {
		Member newMember = mGetMemberProfileSvc.execute();
		Child newChild = newMember.getChild(mChild.getUid());
		if(null == newChild) {
			throw new BcServiceExceptionSet(BcServiceErrorCode.MISSING_CHILD);
		}
		
		// Only return a Member when the server copy is newer than the local one.
		if(mChild.getUpdateDate().compareTo(newChild.getUpdateDate()) >= 0) {
			// Equal dates count as not newer, so a tie also yields null.
			newMember = null;
		} 
		return newMember;
	}

	@Override
	public String getRawResponse() {
		// The two raw responses are joined in a fixed order: child timestamp text first, then
		// profile text.
		return mChildUpdateTsSvc.getRawResponse() + mGetMemberProfileSvc.getRawResponse();
	}
}
