/*
 * Represents a member account mapped to XML by Simple XML annotations, with the member's children
 * held in a list. Lookups scan that list by uid or by due date. getBaby and getFetus instead copy
 * the list into a TreeSet ordered by Child.compareTo, latest birth date first, and pick the first
 * child matching isBaby or isFetus.
 */
package com.fenvetix.app.model;

import com.fenvetix.app.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Member implements Serializable {

	/**
	 * The uid is read from and written to the element named bcMemberId. Elements marked required =
	 * false may be absent from the XML.
	 */
	private @Element(name = "bcMemberId") long uid;
	private @Element DateTime createDate;
	private @Element(required = false) DateTime updateDate;
	private @Element String emailAddress;
	private @Element(required = false) String firstName;
	private @Element(required = false) String screenName;
	private @Element(required = false) int postalCode;
	private @Element boolean isDad;
	private @ElementList(required = false) List<Child> children = new ArrayList<Child>(0);

	public Member() {
	}
	
	/**
	 * Children are copied one by one with Child's copy constructor, so edits to the copy's
	 * children leave the source untouched. The source's children list must be non-null.
	 */
	public Member(Member member)
	{
		this.uid = member.uid;
		this.createDate = (member.createDate == null) ? null : new DateTime(member.createDate);
	    this.updateDate = (member.updateDate == null) ? null : new DateTime(member.updateDate);
	    this.emailAddress = member.emailAddress;
		this.firstName = member.firstName;
		this.screenName = member.screenName;
		this.postalCode = member.postalCode;
		this.isDad = member.isDad;

		for(Child child : member.children)
		{
			this.children.add(new Child(child));
		}
	}
	
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(int postalCode) {
		this.postalCode = postalCode;
	}

	public boolean isDad() {
		return isDad;
	}

	public void setDad(boolean isDad) {
		this.isDad = isDad;
	}

	public List<Child> getChildren() {
		return children;
	}

	public void setChildren(List<Child> children) {
		this.children = children;
	}
	
	public void addChild(Child child){
		this.children.add(child);
	}

	public Child getFirstChild() {
		// An empty list throws IndexOutOfBoundsException rather than returning null.
		return getChildren().get(0);
	}
	
	public Child getChildWithDueDate(DateTime dueDate) {
		for(Child child : getChildren()) {
			// Both dates are normalized the same way before equals, which in Joda also compares
			// chronology and time zone. The first match in list order wins, and null means none
			// matched.
			DateTime childsDueDate = DateUtils.safeWithMillisOfDay(child.getBirthDate(), 0);
			DateTime dueDateWithoutTime = DateUtils.safeWithMillisOfDay(dueDate, 0);
			if (childsDueDate.equals(dueDateWithoutTime)) {
				return child;
			}
		}
		
		return null;
	}
	
	public Child getChild(long childId)
	{
		for(Child child : getChildren())
		{
			if( child.getUid() == childId )
			{
				return child;
			}
		}
		
		return null;
	}

	public Child getBaby(){
		
		Child baby = null;
		List<Child> children = this.getChildren();
		if( children != null && children.size() > 0 ){
			
			// Children with equal birth dates compare as 0 and collapse to one entry, and every
			// child needs a birth date for the comparison. If no baby is found, the latest-born
			// child is returned.
			TreeSet<Child> sortedChildren = new TreeSet<Child>(children);
			baby = sortedChildren.first();
			
			for(Child child : sortedChildren){
				if( child.isBaby() ){
					baby = child;
					break;
				}
			}
		}
		
		return baby;
	}
	
	public Child getFetus(){
		
		Child fetus = null; 
		List<Child> children = this.getChildren();
		if( children != null && children.size() > 0 ){
			
			TreeSet<Child> sortedChildren = new TreeSet<Child>(children);
			// As in getBaby, the fallback is the latest-born child, so a non-null result does not
			// prove that any child is a fetus.
			fetus = sortedChildren.first();
					
			for(Child child : sortedChildren){
				if( child.isFetus() ){
					fetus = child;
					break;
				}
			}
		}
		
		return fetus;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
