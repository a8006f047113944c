/*
 * Keeps the Optimizely instance it is given; evaluate ignores the experiment and returns false for
 * every input, including null.
 */
package com.optimizely.Audiences;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

public class OptimizelyAudiencesManager {

    private Optimizely optimizely;


    public OptimizelyAudiencesManager(final Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /*
     * TODO: Implement audience matching
     */


    public boolean evaluate(OptimizelyExperiment experiment) {
        return false;
    }
}
