/*
 * Sends one HTTP request per call, described by a ServiceConfig and a flat string parameter map,
 * through Apache HttpClient, and wraps the reply in an HttpServiceResponse. execute drives the
 * flow in order: build the URI and connection params, build a fresh DefaultHttpClient, clear
 * cookies if the call stores auth, let the HttpAuthManager add its token to the parameters, build
 * a GET or POST, add Basic auth, send, then let the auth manager read credentials back from the
 * reply. Each client gets the executor's cookie store, so cookies carry across calls. Subclasses
 * can replace the request body through getHttpEntity and adjust the config through
 * setupServiceConfig.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.service.ServiceConfig;
import com.fenvetix.app.service.cookiefix.BrowserCompatSpecFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.NetscapeDraftSpecFactory;
import org.apache.http.impl.cookie.RFC2109SpecFactory;
import org.apache.http.impl.cookie.RFC2965SpecFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpServiceExecutor implements ServiceExecutor {

    /**
     * Connect and read timeouts in milliseconds, 6000 each, applied in getHttpParams.
     */
    private static final int CONNECTION_TIMEOUT = 6000;
	private static final int SOCKET_OPERATION_TIMEOUT = 6000;

	/**
	 * Must be injected before any config that requires or stores auth is executed, since execute
	 * calls it without a null check.
	 */
	HttpAuthManager mAuthManager;
	/**
	 * Basic auth is added only when both this and the password are non-null.
	 */
	String mBasicAuthUser;
	String mBasicAuthPass;
    CookieStore mCookieStore;

    @Inject
	public void setHttpAuthManager(HttpAuthManager manager) {
		mAuthManager = manager;
	}

    @Inject(optional=true)
    public void setCookieStore(@Named("ServiceCookieStore") CookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

    /**
     * Creates a BasicCookieStore on first use when none was injected; that same instance is then
     * set on every client built by getHttpClient.
     */
    public CookieStore getCookieStore() {
        if (mCookieStore == null)
            mCookieStore = new BasicCookieStore();
        return mCookieStore;
    }

    @Override
    public ServiceResponse executeService(ServiceConfig config, Map<String, String> requestParams) throws Exception {
        return execute(config, requestParams);
    }

    /**
     * The order matters: the token must be in requestParams before the request is built, and
     * credentials can only be stored after the reply arrives.
     */
    ServiceResponse execute(ServiceConfig serviceConfig, Map<String, String> requestParams) throws Exception {
		setupServiceConfig(serviceConfig);

		// Null when the configured URL is malformed, because getRequestUri swallows the syntax
		// error.
		final URI serviceUri = getRequestUri(serviceConfig);
		HttpParams httpParams = getHttpParams(serviceConfig);
		AbstractHttpClient client = getHttpClient(serviceConfig, httpParams);

        // Clear old cookies before a request that stores auth credentials.
        if (serviceConfig.storesAuth()) {
            // This is the executor's shared store, so cookies from all earlier calls are dropped,
            // not just this client's.
            client.getCookieStore().clear();
        }

		if (serviceConfig.requiresAuth()) {
			// Runs before getHttpRequest because the auth manager may add entries to
			// requestParams, which then land in the query string or form body.
			mAuthManager.authorizeRequest(client, requestParams);
		}

		HttpUriRequest request = getHttpRequest(serviceConfig.method(), serviceUri, requestParams);

		if (mBasicAuthUser != null && mBasicAuthPass != null) {
			authRequest(request, mBasicAuthUser, mBasicAuthPass);
		}

		HttpServiceResponse response;
		response = new HttpServiceResponse(send(client, request));

		if (serviceConfig.storesAuth()) {
			// The auth manager reads the body through the response's cached text, so the caller
			// can still read the same body afterwards.
			mAuthManager.storeCredentials(client, response);
		}

		return response;

	}

	HttpUriRequest getHttpRequest(ServiceConfig.HttpMethod method, URI serviceUri,
			Map<String, String> requestParams) throws UnsupportedEncodingException, URISyntaxException {
		HttpUriRequest request;
		// POST sends parameters as a form body; any other method becomes a GET with them
		// URL-encoded in the query, e.g. {q=tv} turns a URI ending /search into /search?q=tv.
		switch (method) {
			case POST:
				HttpPost post = new HttpPost(serviceUri);
				// With null params the POST carries no body; an empty map still yields an empty
				// form entity.
				if (requestParams != null) {
					HttpEntity requestEntity = getHttpEntity(requestParams);
					post.setEntity(requestEntity);
				}
				request = post;
				break;
			default:
				if (requestParams == null || requestParams.size() == 0) {
					request = new HttpGet(serviceUri);
				} else {
					final String urlEncodedParams = requestParams == null ? ""
							: URLEncodedUtils
									.format(getNameValuePairs(requestParams),
											"UTF-8");
					request = new HttpGet(new URI(serviceUri.toString() + "?"
							+ urlEncodedParams));
				}
		}

		return request;
	}

	HttpEntity getHttpEntity(Map<String, String> requestParams)
			throws UnsupportedEncodingException {
		// Pairs follow the map's iteration order and are encoded as UTF-8.
		return new UrlEncodedFormEntity(getNameValuePairs(requestParams),
				"UTF-8");
	}

	void authRequest(HttpRequest request, String username, String password) {
		// For user u and password p, "u:p" encodes to dTpw, giving the header "Basic dTpw";
		// getBytes uses the platform default charset.
		final String basic_auth = new String(Base64.encodeBase64((username
				+ ":" + password).getBytes()));
		request.addHeader(new BasicHeader("Authorization", "Basic "
				+ basic_auth));
	}

	HttpResponse send(HttpClient client, HttpUriRequest request)
			throws Exception {
		try {
			// The client parameter is typed HttpClient, so the instanceof test holds for any
			// non-null client and the call goes through HttpInstrumentation.execute.
			return !(client instanceof HttpClient) ? client.execute(request)
					: HttpInstrumentation.execute(client, request);
		} catch (ClientProtocolException e) {
			// Rewrapped with the original exception as cause.
			throw new IOException(e);
		}
	}

    /**
     * Returns null when the URL or assembled string is not a valid URI.
     */
    public URI getRequestUri(ServiceConfig config) {
        URI uri = null;
        try {
            uri = getRequestUriImpl(config);
        } catch (URISyntaxException e) {
        }
        return uri;
    }

	private URI getRequestUriImpl(ServiceConfig config) throws URISyntaxException {
		// An explicit url wins; scheme, host, port and path are then ignored.
		if (config.url() != null) {
			return new URI(config.url());
		} else {
			final StringBuilder sb = new StringBuilder();
			// Missing scheme defaults to HTTPS.
			ServiceConfig.ServiceScheme scheme = config.scheme() == null ? ServiceConfig.ServiceScheme.HTTPS
					: config.scheme();
			sb.append(scheme.proto + "://");
			sb.append(config.host());
			// The port is written only when it differs from the scheme's default, e.g. 8443 is
			// kept but HTTPS with its own default port is dropped.
			if (config.port() != null
					&& config.port().intValue() != (scheme.defaultPort))
				sb.append(":" + config.port());
			if (config.path() != null) {
				// Adds a leading slash when the path lacks one: "items" and "/items" both end as
				// "/items"; an empty path becomes "/".
				if (config.path().indexOf("/") != 0)
					sb.append("/");
				sb.append(config.path());
			}
			return new URI(sb.toString());
		}
	}

	protected List<NameValuePair> getNameValuePairs(Map<String, String> params) {
		// Null maps give null; getHttpRequest only calls the encoders with non-null maps.
		if (params == null)
			return null;
		final List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>(
				params.size());
		for (Map.Entry<String, String> e : params.entrySet()) {
			nameValueParams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return nameValueParams;
	}

	HttpParams getHttpParams(ServiceConfig config) {
		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		// Pooled connections are not probed before reuse, so a connection the server closed
		// surfaces as an error on the request.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_OPERATION_TIMEOUT);
		// Socket buffer of 8192 bytes.
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams,
				config.isRedirectedResponse());
		// Names a policy the registry below holds; httpclient 4.5 otherwise asks for "default".
		HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BEST_MATCH);

		// If the http.agent property is unset, the user agent is null.
		final String userAgent = System.getProperty("http.agent");
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		return httpParams;
	}

	DefaultHttpClient getHttpClient(ServiceConfig config, HttpParams httpParams) {
		DefaultHttpClient client;
		// When SSL errors are to be ignored, the client gets a custom connection manager whose
		// https scheme uses IgnoredErrorSSLSocketFactory.
		if (!config.ignoreSSLErrors()) {
			client = new DefaultHttpClient(httpParams);
		} else {
			try {
				KeyStore trustStore = KeyStore
						.getInstance(KeyStore.getDefaultType());
				// Loading with null stream and password creates an empty key store.
				trustStore.load(null, null);

				SSLSocketFactory sf = new IgnoredErrorSSLSocketFactory(
						trustStore);
				// Applied in IgnoredErrorSSLSocketFactory.createSocket to check the host name
				// against the peer certificate.
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

				// Plain sockets for http and the custom factory for https, each on the scheme's
				// default port.
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), ServiceConfig.ServiceScheme.HTTP.defaultPort));
				registry.register(new Scheme("https", sf, ServiceConfig.ServiceScheme.HTTPS.defaultPort));
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						httpParams, registry);
				client = new DefaultHttpClient(ccm, httpParams);
			} catch (Exception e) {
				// This fallback client is built without httpParams, so timeouts, charset and user
				// agent from getHttpParams do not reach it.
				client = new DefaultHttpClient();
			}
		}

        final CookieSpecRegistry cs = getCookieSpecRegistry();
        // getCookieSpecRegistry here never returns null; the check lets an override return null
        // and keep the client's built-in specs.
        if(cs != null)
            client.setCookieSpecs(cs);

		// Same key as HttpClientParams.setRedirecting, set on the client's own params so the
		// fallback client also receives it.
		client.getParams().setBooleanParameter("http.protocol.handle-redirects",
				config.isRedirectedResponse());
		
		if(config.isRedirectedResponse()) {
			client.setRedirectHandler(new RedirectHandler() {
				@Override
				public boolean isRedirectRequested(HttpResponse response,
						HttpContext httpContext) {
					int c = response.getStatusLine().getStatusCode();
					// Only 301, 302 and 307 are followed; 303 and other codes are returned to the
					// caller as is.
					return 307 == c || 301 == c || 302 == c;
				}
	
				@Override
				public URI getLocationURI(HttpResponse response,
						HttpContext httpContext) throws ProtocolException {
					// Uses the last Location header when several are present.
					String uriStr = response.getLastHeader("Location").getValue();
					URI uri = null;
					try {
						uri = new URI(uriStr);
						// Relative targets are resolved against the current request on the target
						// host, e.g. request /a/b with Location c resolves to /a/c on that host.
						if (!uri.isAbsolute()) {
							HttpHost target = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
							HttpRequest req = (HttpRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
							URI base = URIUtils.rewriteURI(new URI(req.getRequestLine().getUri()), target, true);
							uri = URIUtils.resolve(base, uri);
						}
					} catch (URISyntaxException e) {
					}
					// Null when Location is not a valid URI.
					return uri;
				}
			});
		}

        // The shared store, so cookies set by this response are visible to later clients from this
        // executor.
        client.setCookieStore(getCookieStore());
		return client;
	}

	public CookieSpecRegistry getCookieSpecRegistry() {
		CookieSpecRegistry r = new CookieSpecRegistry();
		// Subclasses change the registered specs by overriding setupCookieSpecRegistry.
		setupCookieSpecRegistry(r);
		return r;
	}

	/**
	 * Registers the cookie specs, using the custom browser-compatible spec
	 * factory for the best-match and compatibility policies.
	 */
	protected void setupCookieSpecRegistry(CookieSpecRegistry registry) {
		registry.register(
				CookiePolicy.BEST_MATCH, 
				new BrowserCompatSpecFactory());
		registry.register(
				CookiePolicy.BROWSER_COMPATIBILITY, 						           
				new BrowserCompatSpecFactory());		
		registry.register(
				CookiePolicy.NETSCAPE, 
				new NetscapeDraftSpecFactory());
		registry.register(
				CookiePolicy.RFC_2109, 
				new RFC2109SpecFactory());		
		registry.register(
				CookiePolicy.RFC_2965, 
				new RFC2965SpecFactory());		
	}

	void setupServiceConfig(ServiceConfig serviceConfig) {
		// implementers can do any customization to the config object before it
		// is read
		// default implementation does nothing
	}

	/**
	 * Socket factory whose sockets come from its own SSLContext instead of the one the superclass
	 * builds from the trust store.
	 */
	private static class IgnoredErrorSSLSocketFactory extends SSLSocketFactory {
		/**
		 * Initialized before the constructor body runs, so init below acts on an existing context.
		 */
		SSLContext sslContext = SSLContext.getInstance("SSL");

		public IgnoredErrorSSLSocketFactory(KeyStore truststore)
				throws Exception {
			super(truststore);

			// Null arguments make JSSE use its default key managers, trust managers and random
			// source.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an already connected socket, then verifies the host name; verify
			// throws an IOException on mismatch, aborting the connection.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected SSL socket from the same context.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
