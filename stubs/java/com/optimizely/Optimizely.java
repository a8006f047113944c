// Stand-in for the Optimizely SDK (com.optimizely), which no package registry serves. There is
// no experiment service here, so a live variable always has its default value.
package com.optimizely;

import com.optimizely.Variable.LiveVariable;

public class Optimizely {

    public static LiveVariable<Boolean> booleanVariable(String name, boolean defaultValue) {
        return new LiveVariable<>(name, defaultValue);
    }

    public static LiveVariable<Integer> integerVariable(String name, int defaultValue) {
        return new LiveVariable<>(name, defaultValue);
    }
}
