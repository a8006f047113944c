// Stand-in for the Optimizely SDK (com.optimizely), which no package registry serves: a value an
// experiment may set; with no experiment service here it is its default.
package com.optimizely.Variable;

public class LiveVariable<T> {

    private final String mName;

    private final T mDefaultValue;

    public LiveVariable(String name, T defaultValue) {
        mName = name;
        mDefaultValue = defaultValue;
    }

    public T get() {
        return mDefaultValue;
    }
}
