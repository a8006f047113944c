/*
 * Holds one child's profile: birth date, create and update timestamps, a gender code, name, image
 * URL and two email-subscription flags. The birth date is stored as given but read back through
 * DateUtils.safeWithMillisOfDay with millis-of-day 0, and that read value feeds getBirthCalendar,
 * hasBirthDate, isBaby, isFetus and compareTo. The natural order puts the latest birth date first,
 * so a sorted collection of children starts with the most recently born or furthest-due child.
 * Gender is kept as a string and mapped to the Gender enum only on request.
 */
package com.fenvetix.app.model;

import com.fenvetix.app.utils.DateUtils;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class Child implements Comparable<Child>, Serializable{	
	
	/**
	 * Looked up case-insensitively by either the lower-cased constant name or its first letter,
	 * e.g. "Male" and "M" both give MALE.
	 */
	public enum Gender{
		FEMALE,
		MALE,
		TRANSGENDER,
		OTHER,
		UNKNOWN;
		
		private static Map<String, Gender> valueMap = new HashMap<String, Gender>(5);
		static{
			valueMap.put(FEMALE.toString().toLowerCase(), FEMALE);	valueMap.put("f", FEMALE);
			valueMap.put(MALE.toString().toLowerCase(), MALE);	    valueMap.put("m", MALE);
			valueMap.put(TRANSGENDER.toString().toLowerCase(), TRANSGENDER);valueMap.put("t", TRANSGENDER);
			valueMap.put(OTHER.toString().toLowerCase(), OTHER);	 	valueMap.put("o", OTHER);
			valueMap.put(UNKNOWN.toString().toLowerCase(), UNKNOWN);  	valueMap.put("u", UNKNOWN);
		}
		
		public static Gender getValue(String gender){
			// Any string outside the ten keys gives null, and a null argument fails at
			// toLowerCase.
			return valueMap.get(gender.toLowerCase());
		}
	};
	
	private long uid = 0;
	private boolean isRemoved = false;
	private DateTime birthDate;
	private DateTime createDate;
	private DateTime updateDate;
	private String gender;
	private String name;
	private String imageURL;
	private boolean isSubscribedToBulletinEmail;
	private boolean isSubscribedToStageLetterEmail;
	
	public Child() {}
	
	/**
	 * Each non-null DateTime is rebuilt with new DateTime, while the strings, being immutable, are
	 * shared.
	 */
	public Child(Child child)
	{
		this.uid = child.uid;
		this.isRemoved = child.isRemoved;
		this.birthDate = (child.birthDate == null) ? null : new DateTime(child.birthDate);
		this.createDate = (child.createDate == null) ? null : new DateTime(child.createDate);
		this.updateDate = (child.updateDate == null) ? null : new DateTime(child.updateDate);
		this.gender = child.gender;
		this.name = child.name;
		this.imageURL = child.imageURL;
		this.isSubscribedToBulletinEmail = child.isSubscribedToBulletinEmail;
		this.isSubscribedToStageLetterEmail = child.isSubscribedToStageLetterEmail;
	}
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public DateTime getBirthDate() {
		return (birthDate==null)? null : DateUtils.safeWithMillisOfDay(birthDate, 0);
	}

	/**
	 * The birth day as a Calendar, at midnight; null when there is no birth date.
	 */
	public Calendar getBirthCalendar() {
		return (birthDate==null)? null : getBirthDate().toGregorianCalendar();
	}

	/**
	 * Both sides go through the same millis-of-day normalization, so two times on the same day
	 * match. This child must have a birth date, since getBirthDate() is dereferenced.
	 */
	public boolean hasBirthDate(DateTime birthDate) {
		return getBirthDate().equals(DateUtils.safeWithMillisOfDay(birthDate, 0));
	}
	
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}
	
	public boolean isRemoved() {
		return this.isRemoved;
	}
	
	/**
	 * Compares the argument against the raw stored birth date, not the normalized one, so a
	 * positive result means the argument is later.
	 */
	public int compareToBirthDate(DateTime birthDate) {
		return birthDate.compareTo(this.birthDate);
	}
	
	public void setBirthDate(DateTime birthDate) {
		this.birthDate = birthDate;
	}

	public DateTime getCreateDate() {
		return createDate;
	}

	public void setCreateDate(DateTime createDate) {
		this.createDate = createDate;
	}

	public DateTime getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(DateTime updateDate) {
		this.updateDate = updateDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender.toLowerCase();
	}
	
	public Gender getGenderEnum(){
		return Gender.getValue(this.gender);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = normalizeImageUrl(imageURL);
	}
	
	/**
	 * A value without a .jpg, .jpeg or .png ending gets "_lg.jpg" appended, e.g. "abc" becomes
	 * "abc_lg.jpg". An empty value (no photo) stays empty.
	 */
	private String normalizeImageUrl( String imageURL ){
		return (imageURL.length() == 0 || isCompleteImageUrl(imageURL)) ? imageURL : 
								         				  imageURL + "_lg.jpg";
	}
	
	private boolean isCompleteImageUrl( String imageUrl ){
		// The suffix check is case-sensitive, so "a.JPG" does not count as complete and becomes
		// "a.JPG_lg.jpg".
		return (
				imageUrl.endsWith(".jpg") || 
				imageUrl.endsWith(".jpeg") || 
				imageUrl.endsWith(".png")
		) ? true : false;
	}

    public boolean isSubscribedToBulletinEmail() {
        return isSubscribedToBulletinEmail;
    }

    public void setSubscribedToBulletinEmail(boolean subscribedToBulletinEmail) {
        this.isSubscribedToBulletinEmail = subscribedToBulletinEmail;
    }

    public boolean isSubscribedToStageLetterEmail() {
        return isSubscribedToStageLetterEmail;
    }

    public void setSubscribedToStageLetterEmail(boolean subscribedToStageLetterEmail) {
        this.isSubscribedToStageLetterEmail = subscribedToStageLetterEmail;
    }


    @Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
	
	/**
	 * Both comparisons are strict, so a today equal to either bound gives false. The child needs a
	 * birth date, because getBirthDate() is passed on unchecked.
	 */
	public boolean isBaby(){
		DateTime dateAt12Months = 
					CalendarHelper.getDateAtYearsFromDate(this.getBirthDate(), 1);
		DateTime today = CalendarHelper.getTodayNoTime(); 
		return ( today.isAfter(this.getBirthDate()) && 
				 today.isBefore(dateAt12Months) ) ? true : false;
	}
	
	/**
	 * Only a birth date strictly later than today counts; a birth date equal to today gives false.
	 */
	public boolean isFetus(){
		DateTime today = CalendarHelper.getTodayNoTime();
		return ( today.isBefore(this.getBirthDate())) ? true : false;
	}

	/**
	 * Negating Joda's compareTo sorts in descending order, e.g. a child born this year comes
	 * before one born three years ago. Equal birth dates compare as 0, so a TreeSet keeps only one
	 * of them.
	 */
	@Override
	public int compareTo(Child another) {
		return this.getBirthDate().compareTo(another.getBirthDate() ) * -1;
	}
	
	
}
