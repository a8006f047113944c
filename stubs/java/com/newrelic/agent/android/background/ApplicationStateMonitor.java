// Stand-in for the New Relic agent (com.newrelic.agent.android), which no package registry
// serves: is told when an activity starts or stops, and reports nowhere.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor sInstance = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return sInstance;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
