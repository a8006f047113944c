/*
 * Builds a member-profile response: the parse helper's parsed response is given the helper's
 * parsed member as its payload and then returned.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.util.XPathParseHelper;

public abstract class AbstractMemberProfileService extends BcServiceBase {
	
    @Override
    public BcServiceBasicResponse<Member> parseInputStream(XPathParseHelper h) throws Exception {
    	final BcServiceBasicResponse<Member> memberResp = h.parseResponse();
        final Member member = h.parseMember();
        memberResp.setPayload(member);
        return memberResp;
    }
}
