// Stand-in for the New Relic agent (com.newrelic.agent.android), which no package registry
// serves: a trace of the agent (the type only).
package com.newrelic.agent.android.tracing;

public class Trace {
}
