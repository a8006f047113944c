package com.fenvetix.app.service.cookiefix;

/**
 * The browser-compatible cookie policy that HttpServiceExecutor registers for "best-match" and
 * "compatibility". The HttpClient on the class path carries the fixed spec, so this only names it
 * in the package the executor imports.
 */
@SuppressWarnings("deprecation")
public class BrowserCompatSpecFactory extends org.apache.http.impl.cookie.BrowserCompatSpecFactory {
}
