// Stand-in for the Optimizely SDK (com.optimizely), which no package registry serves:
// an experiment (the type only).
package com.optimizely.JSON;

public class OptimizelyExperiment {
}
