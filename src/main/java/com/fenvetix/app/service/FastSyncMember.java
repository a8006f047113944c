/*
 * Avoids a full profile fetch when the local child is current. It asks the update-timestamp
 * service for the server's update date of the set child, and runs the member profile service only
 * when the local update date is earlier.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;
import com.google.inject.Inject;

import org.joda.time.DateTime;

public class FastSyncMember implements BcService<Member> {
	private GetChildUpdateTs mChildUpdateTsSvc;
	private GetMemberProfile mGetMemberProfileSvc;
	private Child mChild;

	@Inject
	public FastSyncMember (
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
		mChildUpdateTsSvc.setChildId(mChild.getUid());
		DateTime d = mChildUpdateTsSvc.execute();
		// GetChildUpdateTs throws when the child is absent, so this check only catches a child
		// whose update date is null.
		if (d == null)
			throw new BcServiceException(BcServiceErrorCode.MISSING_CHILD);
		
		// Returns null when the local copy is as new or newer, so callers must read null as
		// nothing to sync.
		return (mChild.getUpdateDate().compareTo(d) >= 0) ? null : mGetMemberProfileSvc.execute();
	}

	@Override
	public String getRawResponse() {
		return mChildUpdateTsSvc.getRawResponse() + mGetMemberProfileSvc.getRawResponse();
	}
}
