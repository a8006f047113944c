/*
 * Fetches a member profile with an empty parameter map. The base class and the injected member
 * response handler do the request, the error handling and the parsing into a Member.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class GetMemberProfile extends BcServiceBase<Member> implements BcService<Member> {


	@Inject
	public GetMemberProfile (
			@Named("GetMemberProfileConfig")	ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
            @Named("MemberResponse") ResponseHandlerFactory responseHandlerFactory) {

        super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		// No parameters are sent, so which member comes back depends on the config and executor
		// alone.
		return new HashMap<String, String>(0);
	}
}
