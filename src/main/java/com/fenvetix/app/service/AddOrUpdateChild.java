/*
 * Builds the parameters for a service call that adds or updates a child; the base class runs the
 * call and returns the parsed child. Setters write straight into one map, which getRequestParams
 * hands over as is, so values set earlier stay for later executions of the same instance.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.Child;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.fenvetix.app.utils.DateUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class AddOrUpdateChild extends BcServiceBase<Child> implements BcService<Child> {
	/**
	 * Request parameter names. toString yields the wire name, not the constant name.
	 */
	public enum Keys {
		BABYID("babyId"), NAME("name"), GENDER("gender"), YEAR("year"), MONTH("month"), DAY("day");

		private String key;

		private Keys(final String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	private final Map<String, String> requestParams = new HashMap<String, String>(10);
    /**
     * Kept separately because the map holds only the split year, month and day strings.
     */
    private DateTime mChildBirthDate = null;

	@Inject
	public AddOrUpdateChild(
			@Named("AddOrUpdateChildConfig") ServiceConfig serviceConfig,
			ServiceExecutor serviceExecutor,
			@Named("ChildResponse") ResponseHandlerFactory responseHandlerFactory) {
		
		super(serviceConfig, serviceExecutor, responseHandlerFactory);
	}

	public void setChildId(Long childId) {
		// A null childId throws a NullPointerException here.
		requestParams.put(Keys.BABYID.toString(), childId.toString());
	}

	public Integer getChildId() {
		String cid = requestParams.get(Keys.BABYID.toString());
		// Parsed with Integer.parseInt, so a stored id outside the int range throws
		// NumberFormatException.
		return (cid == null) ? null : Integer.parseInt(cid);
	}

	public void setChildName(String name) {
		requestParams.put(Keys.NAME.toString(), name);
	}

	public String getChildName() {
		return requestParams.get(Keys.NAME.toString());
	}

	public void setChildGender(String gender) {
		requestParams.put(Keys.GENDER.toString(), gender);
	}

	public String getChildGender() {
		return requestParams.get(Keys.GENDER.toString());
	}

	public void setChildBirthDate(DateTime birthDate) {
        // The stored birth date is truncated to midnight, while the map values come from the
        // original argument.
        mChildBirthDate = DateUtils.safeWithMillisOfDay(birthDate, 0);
		// The month is sent zero-based, so 5 March 2014 gives year "2014", month "02" and day
		// "05". %4d pads the year with spaces, not zeros.
		requestParams.put(Keys.YEAR.toString(), String.format("%4d",  birthDate.getYear()));
		requestParams.put(Keys.MONTH.toString(), String.format("%02d", birthDate.getMonthOfYear() - 1));
		requestParams.put(Keys.DAY.toString(), String.format("%02d",  birthDate.getDayOfMonth()));
	}
	
	public DateTime getChildBirthDate() {
		return mChildBirthDate;
	}

    @Override
    protected Map<String, String> getRequestParams() {
        return requestParams;
    }
}
