package com.optimizely.Audiences;

import com.google.gson.annotations.Expose;

import java.util.List;

// parsing a conditions object from an experiment
class Conditions {
    /**
     * Defaults to "or" when the JSON gives no operator.
     */
    @Expose
    public String operator = "or";

    @Expose
    public List<Condition> conditions;
}
