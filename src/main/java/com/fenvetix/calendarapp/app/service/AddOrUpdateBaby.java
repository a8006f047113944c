/*
 * Adds or updates a child and then fetches the member profile, chaining the two injected services.
 * setChild must be called before execute so that the child service holds the child's fields.
 * execute returns null when the child call returns null.
 */
package com.fenvetix.calendarapp.app.service;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.AddOrUpdateChild;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.GetMemberProfile;
import com.google.inject.Inject;

public class AddOrUpdateBaby implements BcService<Member> {

	AddOrUpdateChild mAddOrUpdateChildSvc;
	GetMemberProfile mGetMemberProfileSvc;

	@Inject
	public AddOrUpdateBaby(AddOrUpdateChild addOrUpdateChildSvc, GetMemberProfile getMemberProfileSvc) {
		mAddOrUpdateChildSvc = addOrUpdateChildSvc;
		mGetMemberProfileSvc = getMemberProfileSvc;
	}

	public void setChild(Child aChild) {
		// A uid of 0 is not forwarded, so only a nonzero uid is set as the child id.
		if(0L != aChild.getUid()) {
			mAddOrUpdateChildSvc.setChildId(aChild.getUid());
		}
		mAddOrUpdateChildSvc.setChildName(aChild.getName());
		mAddOrUpdateChildSvc.setChildGender(aChild.getGender());
		mAddOrUpdateChildSvc.setChildBirthDate(aChild.getBirthDate());
	}
	
	@Override
	public Member execute() throws Exception {
		Member m = null;
		// The profile is fetched only after the child call returns a non-null result.
		if(null != mAddOrUpdateChildSvc.execute()) {
			m = mGetMemberProfileSvc.execute();
		}
		return m;
	}

	@Override
	public String getRawResponse() {
		// The child service's raw response wins, and the profile service's is used only when that
		// one is null.
		String raw = mAddOrUpdateChildSvc.getRawResponse();
		if(null == raw) {
			raw = mGetMemberProfileSvc.getRawResponse();
		}
		return raw;
	}

}
