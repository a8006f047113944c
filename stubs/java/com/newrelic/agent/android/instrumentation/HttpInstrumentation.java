// Stand-in for the New Relic agent's instrumentation (com.newrelic.agent.android), which no
// package registry serves: passes straight through to the HTTP client and connection.
package com.newrelic.agent.android.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public class HttpInstrumentation {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
