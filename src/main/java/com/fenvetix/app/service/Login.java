/*
 * Sends email and password to a login service and returns the parsed Member. The credentials live
 * in one map kept on the instance. Passing null to a setter removes the entry instead of storing
 * null, and every request also adds a remember-me flag set to true.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class Login extends BcServiceBase<Member> implements BcService<Member> {
	public enum Keys {
		/**
		 * toString gives the wire names, so PASSWORD is sent as "m_password".
		 */
		EMAIL("m_email"), PASSWORD("m_password"), REMEMBERME("_rememberMe");

		private String key;

		private Keys(final String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	private Map<String, String> loginParams = new HashMap<String, String>(10);

	@Inject
	public Login(
			@Named("LoginConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
            @Named("MemberResponse") ResponseHandlerFactory responseHandlerFactory) {

        super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}

	public void setPassword(String password) {
		// Removing on null keeps an earlier password from being sent again and keeps null values
		// out of the map.
		if (password == null) {
			loginParams.remove(Keys.PASSWORD.toString());
		} else {
			loginParams.put(Keys.PASSWORD.toString(), password);
		}
	}

	public String getPassword() {
		return loginParams.get(Keys.PASSWORD.toString());
	}

	public void setEmail(String email) {
		if (email == null) {
			loginParams.remove(Keys.EMAIL.toString());
		} else {
			loginParams.put(Keys.EMAIL.toString(), email);
		}
	}

	public String getEmail() {
		return loginParams.get(Keys.EMAIL.toString());
	}

    @Override
    protected Map<String, String> getRequestParams() {
        // Writes "_rememberMe"="true" into the stored map itself, so the flag stays there after
        // the call.
        loginParams.put(Keys.REMEMBERME.toString(), Boolean.TRUE.toString());
        return loginParams;
    }
}
