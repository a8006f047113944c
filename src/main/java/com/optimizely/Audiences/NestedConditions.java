package com.optimizely.Audiences;

import com.google.gson.annotations.Expose;

import java.util.List;

// parsing nested conditions from an experiment
class NestedConditions {
    /**
     * Defaults to "or" when the JSON gives no operator.
     */
    @Expose
    public String operator = "or";

    @Expose
    public List<Conditions> conditions;
}
