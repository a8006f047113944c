// Stand-in for the New Relic agent (com.newrelic.agent.android), which no package registry
// serves: a class that can be given the agent's trace.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    void _nr_setTrace(Trace trace);
}
