package com.fenvetix.app.service;

import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * The ServiceConfig serves as the configuration for a Service. It details the following service parameters:
 * Host URI
 * Service URL
 * Service method (POST, GET)
 * Re-direction behavior
 * SSL Handling
 * Authentication flags
 */
public class ServiceConfig {
	/**
	 * HTTP verbs a service may use; the default is GET.
	 */
	public enum HttpMethod {
		POST,
		GET
	};
	/**
	 * URL scheme, with the port used when none is configured.
	 */
	public enum ServiceScheme {
		HTTP	 ("http", 80),
		HTTPS	 ("https", 443);
		
		public final String proto;
		public final int	defaultPort;
		
		private ServiceScheme(String proto, int defaultPort) {
			this.proto = proto;
			this.defaultPort = defaultPort;
		}; 
	};
	
	private final HttpMethod	DEFAULT_METHOD			= HttpMethod.GET;
	private final ServiceScheme DEFAULT_SCHEME			= ServiceScheme.HTTPS;
	
	// If the HTTP service response is redirected.
	private final boolean		IS_REDIRECTED_RESPONSE	= false;
	
	// If set, then the service will not check cert and response codes for valid SSL connections.
	private final boolean		IGNORE_SSL_ERRORS		= false;
	
	// If set, then the service requires authentication.
	private final boolean		REQUIRES_AUTH			= false;
	
	// If set, the service stores received authentication.
	private final boolean		STORES_AUTH				= false;
	
	private String	 mHost					= null;
	/**
	 * Both ports start at their scheme defaults, so port() falls back to those only when a setter
	 * has stored null.
	 */
	private Integer	 mPort					= ServiceScheme.HTTP.defaultPort;
	private Integer  mSSLPort				= ServiceScheme.HTTPS.defaultPort;
	private String   mPath					= null;
	private HttpMethod mMethod 				= DEFAULT_METHOD;
	private String   mUrl					= null;
	private Boolean  mIgnoreSSLErrors 		= IGNORE_SSL_ERRORS;
	private Boolean	 mIsRedirectedResponse 	= IS_REDIRECTED_RESPONSE;
	private Boolean	 mStoresAuth			= STORES_AUTH;
	private Boolean	 mRequiresAuth			= REQUIRES_AUTH;
	/**
	 * Defaults to HTTPS, so port() returns the SSL port unless the scheme is set to HTTP.
	 */
	private ServiceScheme mDefaultSheme		= DEFAULT_SCHEME;
	
	/**
	 * Default constructor. The default constructor sets the default configuration. These defaults
	 * can be overridden by calling the public configuration methods.
	 */
	public ServiceConfig() {
		
	}
	
	/**
	 * Creates a copy of the specified configuration.
	 * 
	 * @param otherConfig The other configuration to copy
	 */
	public ServiceConfig(ServiceConfig otherConfig) {
		// Copies every field. The scheme and ports are copied too, so a copy resolves port() the
		// same way as the original.
		mHost 					= otherConfig.mHost;
		mPort 					= otherConfig.mPort;
		mSSLPort 				= otherConfig.mSSLPort;
		mUrl					= otherConfig.mUrl;
		mPath					= otherConfig.mPath;
		mMethod 				= otherConfig.mMethod;
		mIgnoreSSLErrors		= otherConfig.mIgnoreSSLErrors;
		mIsRedirectedResponse 	= otherConfig.mIsRedirectedResponse;
		mStoresAuth 			= otherConfig.mStoresAuth;
		mRequiresAuth			= otherConfig.mRequiresAuth;
		mDefaultSheme			= otherConfig.mDefaultSheme;
	}

	public boolean isRedirectedResponse() {
		return mIsRedirectedResponse;
	}

	/**
	 * Optional injection: when no "ServiceScheme" binding exists, the field keeps the HTTPS
	 * default.
	 */
	@Inject(optional=true)
	public void setDefaultScheme(@Named("ServiceScheme") ServiceScheme scheme) {
		mDefaultSheme = scheme;
	}
		
	public ServiceScheme scheme() {
		return mDefaultSheme;
	}
	
	@Inject(optional=true)
	public void setSSLPort(@Named("ServiceSSLPort") Integer servicePort) {
		mSSLPort = servicePort;
	}
	
	@Inject(optional=true)
	public void setPort(@Named("ServicePort") Integer servicePort) {
		mPort = servicePort;
	}
	
	/**
	 * Picks the port for the current scheme. For example, with scheme HTTPS and mSSLPort null, it
	 * returns 443.
	 */
	public Integer port() {
		return (ServiceScheme.HTTP == scheme()) ? 
				((null == mPort) ? Integer.valueOf(ServiceScheme.HTTP.defaultPort) : mPort) :
				((null != mSSLPort) ? mSSLPort : Integer.valueOf(ServiceScheme.HTTPS.defaultPort));
	}
	
	/**
	 * Not optional, so injecting this class requires a "ServiceHost" binding.
	 */
	@Inject
	public void setHost(@Named("ServiceHost") String serviceHost) {
		mHost = serviceHost;
	}
	
	public String host() {
		return mHost;
	}
	
	public String path() { 
		return mPath; 
	}
	
	public void setPath(String path) { 
		mPath = path; 
	}
	
	/**
	 * Takes a primitive boolean, so the value can never be null and ignoreSSLErrors() never
	 * unboxes null from here.
	 */
	@Inject(optional=true)
	public void setIgnoreSSLErrors(@Named("IgnoreServiceSSLErrors") boolean ignoreSSLErrors) {
		mIgnoreSSLErrors = ignoreSSLErrors;
	}
	
	public boolean ignoreSSLErrors() { 
		return mIgnoreSSLErrors; 
	}
	
	/**
	 * No setter changes this or requiresAuth, so both always return false.
	 */
	public boolean storesAuth() { 
		return mStoresAuth; 
	}
	
	public boolean requiresAuth() { 
		return mRequiresAuth; 
	}
	
	public String url() {
		return mUrl;
	}
	
	public void setUrl(String serviceUrl) {
		mUrl = serviceUrl;
	}
	
	public HttpMethod method() {
		return mMethod;
	}
	
	public void setMethod(HttpMethod method) {
		mMethod = method;
	}
}
