package com.optimizely.Audiences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// parsing a condition object from an experiment
class Condition {
    /**
     * Maps the JSON key "condition_type" onto this field.
     */
    @SerializedName("condition_type")
    @Expose
    public String conditionType;

    @Expose
    public String match;

    @Expose
    public String value;
}
