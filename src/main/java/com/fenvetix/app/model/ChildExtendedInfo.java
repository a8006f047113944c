/*
 * Holds a child's birth measurements and birth time, keyed by childUid, plus static helpers that
 * parse text fields and convert between inches and centimeters and between pounds-ounces and
 * kilograms. Weight is an immutable value holding whole and fractional parts with a unit tag. The
 * kilogram figure lives separately in weightKg, and no setter here derives it from weight.
 */
package com.fenvetix.app.model;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ChildExtendedInfo {
	public static final long LOCAL_CHILD_UID = 0;
	
	private Long childUid;
	private Weight weight;
	private Double height;
	private Double headCircumference;
	private int birthHour;
	private int birthMinute;
	private boolean isDeleted;
	private Double weightKg;

	
	/**
	 * A new record starts at zero for every measure, with weight 0 lbs 0 oz in ENGLISH units;
	 * childUid stays null until set.
	 */
	public ChildExtendedInfo() {
		height = new Double(0);
		headCircumference = new Double(0);
		setWeight(0, 0, Weight.Units.ENGLISH);
		weightKg = 0.0;
		isDeleted = false;
	}
	
	/**
	 * Weight and the Double fields are shared rather than rebuilt. Weight has only final fields
	 * and Double is immutable, so neither copy can change the other's values.
	 */
	public ChildExtendedInfo(ChildExtendedInfo info){
		this.childUid = info.childUid;
		this.weight = info.weight;
		this.height = info.height;
		this.headCircumference = info.headCircumference;
		this.birthHour = info.birthHour;
		this.birthMinute = info.birthMinute;
		this.isDeleted = info.isDeleted;
		this.weightKg = info.weightKg;
	}
	
	public Long getChildUid() {
		return childUid;
	}

	public void setChildUid(Long childUid) {
		this.childUid = childUid;
	}

	public Weight getWeight() {
		return weight;
	}

	public void setWeight(int whole, int fractional, Weight.Units units) {
		this.weight = new Weight(whole, fractional, units);
	}
	
	public void setWeight(Weight weight){
		this.weight = weight;
	}

	public Double getWeightKg() {
		return weightKg;
	}

	public void setWeightKg(Double weightKg) {
		this.weightKg = weightKg;
	}
	
	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getHeadCircumference() {
		return headCircumference;
	}

	public void setHeadCircumference(Double headCircumference) {
		this.headCircumference = headCircumference;
	}

	public int getBirthHour() {
		return birthHour;
	}

	public void setBirthHour(int birthHour) {
		this.birthHour = birthHour;
	}

	public int getBirthMinute() {
		return birthMinute;
	}

	public void setBirthMinute(int birthMinute) {
		this.birthMinute = birthMinute;
	}
	
	public void setIsDeleted(boolean isDeleted){
		this.isDeleted = isDeleted;
	}
	
	public boolean getIsDeleted(){
		return isDeleted;
	}

	public static class Weight{
		public enum Units {
			ENGLISH,
			METRIC
		}
		
		private final int whole;
		private final int fractional;
		private final Units units;
		
		public Weight(){
			this(0,0,Units.ENGLISH);
		}
		
		public Weight(Weight w){
			this(w.getWhole(), w.getFractional(), w.getUnits());
		}
		
		public Weight(int whole, int fractional, Units units){
			this.whole = whole;
			this.fractional = fractional;
			this.units = units;
		}
		
		public int getWhole() {
			return whole;
		}
		public int getFractional() {
			return fractional;
		}
		public Units getUnits() {
			return units;
		}

        @Override
        public String toString(){
            // The labels are lbs and oz whatever the units field holds.
            return whole + " lbs " + fractional + " oz";
        }
	
	}
	
	public static Double parseDoubleFromEditText(EditText editText){
		// Every character other than a digit or a dot is removed first, so "12.5 cm" parses as
		// 12.5 and "-3" as 3. Text with no digits, or with two dots, throws NumberFormatException.
		return Double.parseDouble(editText.getText().toString().replaceAll("[^\\d\\.]",""));
	}
	
	public static Double parseInchesFromCentimeters(EditText centimeters){
		Double cm = ChildExtendedInfo.parseDoubleFromEditText(centimeters);
		// Multiplies by 0.39 and rounds half-even to two places, e.g. 10 cm gives 3.9.
		BigDecimal inches = new BigDecimal(cm * 0.39).setScale(2, RoundingMode.HALF_EVEN);
		
		return inches.doubleValue();
	}
	
	public static Double convertInchesToCentimeters(Double inches){
		BigDecimal cm = new BigDecimal(inches / 0.39).setScale(2, RoundingMode.HALF_EVEN);
		return cm.doubleValue();
	}
	
	public static Double convertLbsToKg(Weight wt){
		// Ounces count as sixteenths of a pound whatever the units tag says, e.g. 7 lbs 8 oz is
		// 7.5, and 7.5 / 2.2046 rounds to 3.40 kg.
		double lbs = wt.getWhole() + wt.getFractional() / (double)16;
		BigDecimal kgs = new BigDecimal(lbs / 2.2046).setScale(2, RoundingMode.HALF_EVEN);
		return kgs.doubleValue();
	}
	
	public static Weight convertKgToLbs(Double kgs){
		double lbs = kgs * 2.2046;
		int wholePart = (int)lbs;
		double fractionalPart = lbs - (double)wholePart;
		// The ounce part is truncated, not rounded. For example, 3.40 kg gives 7.4956 lbs, which
		// is 7 lbs 7 oz, one ounce short of the 7 lbs 8 oz that produced 3.40 above.
		int oz = (int)(fractionalPart * (double)16);

		return new Weight(wholePart, oz, Weight.Units.ENGLISH);
	}
}
