package com.fenvetix.mybabytoday.app.model;

/**
 * This is a model object to hold extended information for a Child instance.
 */
public class ChildExtendedInfo {

	/**
	 * Immutable once built; the unit field does not change how toString prints the values.
	 */
	public static class Weight {
        
        public enum Units {ENGLISH, METRIC};

        private final int whole;
        private final int fractional;
        private final Units units;

        public Weight() {
            this(0, 0, Units.ENGLISH);
        }
        
        public Weight(Weight weight) {
        	this(weight.getWhole(), weight.getFractional(), weight.getUnits());
        }

        public Weight(int whole, int fractional, Units units) {
            this.whole = whole;
            this.fractional = fractional;
            this.units = units;
        }
        
        public int getWhole() {
        	return this.whole;
        }

        public int getFractional() {
        	return this.fractional;
        }

        public Units getUnits() {
        	return this.units;
        }
        
        /**
         * Always prints pounds and ounces, even for METRIC units.
         */
        public String toString() {
        	return this.whole + " lbs " + this.fractional + " oz";
        }
    }

    private Long childUid;
    private Weight weight;
    /**
     * Height and head circumference default to zero rather than null, so callers can unbox them
     * without a check.
     */
    private Double height = 0d;
    private Double headCircumference = 0d;
    private int birthHour;
    private int birthMinute;
    private boolean isDeleted;

    /**
     * Every new instance starts with a zero English weight, so getWeight is non-null until
     * setWeight(null) is called.
     */
    public ChildExtendedInfo() {
    	setWeight(0, 0, Weight.Units.ENGLISH);
    	this.isDeleted = false;
    }

    /**
     * Get the child's UID
     */
    public Long getChildUid() {
        return childUid;
    }

    /**
     * Set the child's UID
     */
    public void setChildUid(Long childUid) {
        this.childUid = childUid;
    }

    /**
     * Get the child's birth weight
     */
    public Weight getWeight() {
        return weight;
    }

    /**
     * Set the child's birth weight
     */
    public void setWeight(int whole, int fractional, Weight.Units units) {
        this.weight = new Weight(whole, fractional, units);
    }

    /**
     * Stores the given reference as is; passing null clears the weight.
     */
    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    /**
     * Get the child's birth height
     */
    public Double getHeight() {
        return height;
    }

    /**
     * Set the child's birth height
     */
    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * Get the child's birth head circumference
     */
    public Double getHeadCircumference() {
        return headCircumference;
    }

    /**
     * Set the child's birth head circumference
     */
    public void setHeadCircumference(Double headCircumference) {
        this.headCircumference = headCircumference;
    }

    /**
     * Get the child's birth hour
     */
    public int getBirthHour() {
        return birthHour;
    }

    /**
     * Set the child's birth hour
     */
    public void setBirthHour(int birthHour) {
        this.birthHour = birthHour;
    }

    /**
     * Get the child's birth minute
     */
    public int getBirthMinute() {
        return birthMinute;
    }

    /**
     * Set the child's birth minute
     */
    public void setBirthMinute(int birthMinute) {
        this.birthMinute = birthMinute;
    }

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean getIsDeleted() {
		return this.isDeleted;
	}
}
