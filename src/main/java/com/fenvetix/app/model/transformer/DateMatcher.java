/*
 * Converts Joda DateTime values to and from strings for Simple XML serialization. match offers
 * this object as the transform only for DateTime. read parses either a date or a date-time string,
 * and write always emits the date-only form.
 */
package com.fenvetix.app.model.transformer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class DateMatcher implements Matcher, Transform<DateTime> {
	private static final DateTimeFormatter sdf = DateTimeFormat.forPattern("yyyy-MM-dd");
	private static final DateTimeFormatter sdtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public DateTime read(String dateString) throws Exception {
		DateTime result;
		// Any colon marks a time part, so "2014-03-05 10:20:30" takes the date-time pattern. A
		// null or colon-free string goes to the date-only pattern.
		if (dateString != null && dateString.indexOf(":") > -1) {
			result = sdtf.parseDateTime(dateString);
		} else {
			result = sdf.parseDateTime(dateString);
		}
		return result;
	}

	@Override
	public String write(DateTime date) throws Exception {
		// The time of day is dropped, so a value read with a time does not come back out
		// unchanged.
		return sdf.print(date);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Transform<DateTime> match(Class type) throws Exception {
		return (type != DateTime.class) ? null : this;
	}

}
