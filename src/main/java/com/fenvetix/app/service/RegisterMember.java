package com.fenvetix.app.service;

import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.fenvetix.app.utils.DateUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Submit member registration information
 */
public class RegisterMember extends BcServiceBase<Member> implements BcService<Member> {
	/**
	 * The default lead source and registration location sent with each registration request.
	 */
	public static final String 	LEADSOURCE 			= "mobile-app:preg:Android";
	/**
	 * Registration location sent when no other value is set; it may be replaced through setRegLoc.
	 */
	public static final String 	REGLOC				= "40";
	/**
	 * Declared for callers; nothing in this class reads it or adds a submitToken parameter.
	 */
	public static final int 	SUBMIT_TOKEN_LEN 	= 16;
	
	/**
	 * Request parameter names. toString returns the wire name, and the babies[0] prefix addresses
	 * the first baby in the form.
	 */
	public enum Keys {
		EMAIL 			("email"),
	    SCREENNAME		("screenName"),
	    PASSWORD		("password"), 
	    REMEMBERME		("_rememberMe"),
	    YEAR			("babies[0].year"),
	    MONTH			("babies[0].month"),
	    DAY				("babies[0].day"),
	    LEADSOURCE		("leadSource"),
	    REGLOC			("regLoc"),
	    SUBMIT_TOKEN	("submitToken"),
	    CO_REG			("registrationIncentive"),
	    CO_REG_PARTNER	("coRegPartner");
	    
	    private String key;
		
		private Keys(String key) {
			this.key = key;
		}
				
		@Override
		public String toString() {
			return key;
		}
	}
	
	/**
	 * Holds every parameter sent on submit. Setters add or remove entries here, and
	 * getRequestParams adds the fixed ones.
	 */
	private Map<String, String>	registrationParams = new HashMap<String, String>(10); // preallocate for 10 keys
	/**
	 * Lead source and registration location stay outside the map until submit, so their getters
	 * return null until getRequestParams has run once.
	 */
	private String				mLeadSource		 = LEADSOURCE;
	private String				mRegLoc			 = REGLOC;
	private DateTime			mBirthDate		 = null;
			
	@Inject
	public RegisterMember(
			@Named("RegConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
			@Named("MemberResponse") ResponseHandlerFactory responseHandlerFactory) {		
		super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}
	
	/**
	 * The birth date to use for member registration.
	 * @param birthDate
	 */
	public void setBirthDate(DateTime birthDate) {
		if(null == birthDate) {
			mBirthDate = null;
			registrationParams.remove(Keys.YEAR.toString());
			registrationParams.remove(Keys.MONTH.toString());
			registrationParams.remove(Keys.DAY.toString());
		} else {
			// Only the stored date has its time cleared; the year, month and day strings come
			// straight from the argument.
			mBirthDate = DateUtils.safeWithMillisOfDay(birthDate, 0);
			// "%4d" pads with spaces, not zeros, so a year below 1000 would carry leading blanks.
			registrationParams.put(Keys.YEAR.toString(), String.format("%4d", birthDate.getYear()));
			// Month is converted from 1-based to 0-based.
			registrationParams.put(Keys.MONTH.toString(), String.format("%02d", birthDate.getMonthOfYear()-1));
			// Day stays 1-based, so 2013-03-05 is sent as year "2013", month "02", day "05".
			registrationParams.put(Keys.DAY.toString(), String.format("%02d", birthDate.getDayOfMonth()));
		}
	}
	
	public DateTime getBirthDate() {
		return mBirthDate;
	}
	
	/**
	 * Set the user's password for registration. Passing null removes it.
	 * @param password A string password
	 */
	public void setPassword(String password) {
		if(null == password) { 
			registrationParams.remove(Keys.PASSWORD.toString());
		} else { 
			registrationParams.put(Keys.PASSWORD.toString(), password);
		}
	}
	
	public String getPassword() {
		return registrationParams.get(Keys.PASSWORD.toString());
	}
	
	/**
	 * Set the user's email address for registration. Passing null removes it.
	 * @param email The email address
	 */
	public void setEmail(String email) {
		if( null == email) {
			registrationParams.remove(Keys.EMAIL.toString());
		} else {
			registrationParams.put(Keys.EMAIL.toString(), email);
		}
	}
	
	public String getEmail() {
		return registrationParams.get(Keys.EMAIL.toString());
	}
	
	/**
	 * Indicate co-registration with a partner
	 * @param coReg
	 * @param partner
	 */
	public void setCoReg(String coReg, String partner) {
		if(null == coReg) {
			registrationParams.remove(Keys.CO_REG.toString());
		} else {
			registrationParams.put(Keys.CO_REG.toString(), coReg);
		}
		// An empty partner counts as no partner and removes the key, while an empty coReg is still
		// sent.
		if((null != partner) && (!partner.isEmpty())) {
			registrationParams.put(Keys.CO_REG_PARTNER.toString(), partner);
		} else {
			registrationParams.remove(Keys.CO_REG_PARTNER.toString());
		}
	}
	
	public String getCoReg() {
		return registrationParams.get(Keys.CO_REG.toString());
	}
	
	/**
	 * Set a screen name for the member during registration
	 */
	public void setScreenName(String screenName) {
		if( null == screenName) {
			registrationParams.remove(Keys.SCREENNAME.toString());
		} else {
			registrationParams.put(Keys.SCREENNAME.toString(), screenName);
		}
	}
	
	public String getScreenName() {
		return registrationParams.get(Keys.SCREENNAME.toString());
	}
	
	/**
	 * Set a lead source for registration. It is sent as the leadSource request parameter.
	 * @param source
	 */
	public void setLeadSource(String source) {
		// Null here means the leadSource parameter is not added on submit; it does not clear a
		// value already put in the map.
		mLeadSource = source;
	}
	
	/**
	 * Reads the map, not mLeadSource, so the value returned is the one from the last submit.
	 */
	public String getLeadsource() {
		return registrationParams.get(Keys.LEADSOURCE.toString());
	}
	
	public void setRegLoc(String regLoc) {
		mRegLoc = regLoc;
	}
	
	public String getRegLoc() {
		return registrationParams.get(Keys.REGLOC.toString());
	}
	
	@Override
	protected Map<String, String> getRequestParams() {
		// Remember me is always sent as true.
		registrationParams.put(Keys.REMEMBERME.toString(), Boolean.TRUE.toString());
		// A key added on an earlier submit stays in the map even when the field is later set to
		// null.
		if( null != mLeadSource ) {
			registrationParams.put(Keys.LEADSOURCE.toString(), mLeadSource);
		}
		if( null != mRegLoc) {
			registrationParams.put(Keys.REGLOC.toString(), mRegLoc);
		}
		return registrationParams;
	}
}
