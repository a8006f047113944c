/*
 * Model of one photo: its reference, full and thumbnail URIs, creation time, milestone bucket and
 * deleted flag. Equality and hashing go by the reference URI alone, while the natural ordering
 * goes by milestone and then creation time, so sorting and set membership use different keys. A
 * static helper maps a photo's date, relative to a reference date, to a 30-day milestone bucket.
 */
package com.fenvetix.mybabytoday.app.model;

import java.io.Serializable;
import java.util.Date;

public class BabyPhoto implements Comparable<BabyPhoto>, Serializable{
	
	private String referenceUri;
	private String uri;
	private String thumbUri;
	private Long createTime;
	private Integer milestoneId;
	private Boolean isDeleted;

	/**
	 * Each new photo starts not deleted and stamped with the current time in epoch milliseconds.
	 */
	public BabyPhoto() {
		this.isDeleted = false;
		this.createTime = new Date().getTime();
	}

	public Integer getMilestoneId() {
		return milestoneId;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setMilestoneId(Integer milestoneId) {
		this.milestoneId = milestoneId;
	}

	public String getReferenceUri() {
		return referenceUri;
	}

	public void setReferenceUri(String referenceUri) {
		this.referenceUri = referenceUri;
	}

	/**
	 * Compares only the reference URI lexically against a bare URI string, independent of the
	 * milestone ordering below.
	 */
	public int compareTo(String referenceUri){
		return this.referenceUri.compareTo(referenceUri);
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getThumbUri() {
		return thumbUri;
	}

	public void setThumbUri(String thumbUri) {
		this.thumbUri = thumbUri;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final BabyPhoto babyPhoto = (BabyPhoto) o;

		// Only the reference URI decides equality: photos with different times or milestones but
		// the same reference are equal, and two null references are equal too.
		if (referenceUri != null ? !referenceUri.equals(babyPhoto.referenceUri)
				: babyPhoto.referenceUri != null)
			return false;

		return true;
	}

	/**
	 * Equality and the hash both use the reference URI, so two equal photos hash the same.
	 */
	@Override
	public int hashCode() {
		return referenceUri != null ? referenceUri.hashCode() : 0;
	}

	@Override
	public int compareTo(BabyPhoto babyPhoto) {
		int comparison;
		// When both milestones are null the photos compare as equal.
		if (getMilestoneId() == null) {
			// A photo with no milestone sorts before one that has a milestone.
			comparison = babyPhoto.getMilestoneId() == null ? 0 : -1;
		} else if (babyPhoto.getMilestoneId() == null) {
			comparison = 1;
		} else {
			// The operands are swapped, so the order is descending: comparing a milestone-2 photo
			// with a milestone-5 photo gives 5.compareTo(2), which is positive, so milestone 5
			// comes first.
			comparison = babyPhoto.getMilestoneId().compareTo(getMilestoneId());
			if (comparison == 0) {
				// Within one milestone, newer photos (larger createTime) come first.
				comparison = babyPhoto.getCreateTime().compareTo(getCreateTime());
			}
		}
		return comparison;
	}

	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("BabyPhoto{").append("milestoneId=")
				.append(milestoneId).append(", createTime=").append(createTime)
				.append("}");
		return stringBuilder.toString();
	}

	public static Integer getMilestoneId(Date refDate, Date photoDate) {

		// fractional days between the two dates
		double difDays = (photoDate.getTime() - refDate.getTime()) / 86400000.0;

		// A photo taken before the reference date gets milestone 0.
		if (difDays < 0) {
			return 0;
		} else {
			for (int i = 0; i < 12; i++) {
				// Iteration i covers days from 30*i up to but not including 30*(i+1) and returns
				// i+1, so 0 days gives 1 and 45 days falls in i=1 and gives 2.
				if (difDays >= 30 * i && difDays < 30 * (i + 1))
					return i + 1;
			}
		}
		// Reached only for 360 days or more.
		return 13;
	}
}
