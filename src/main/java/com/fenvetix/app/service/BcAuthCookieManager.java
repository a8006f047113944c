/*
 * Stores each known authentication cookie as its own serialized file in app-private storage,
 * written through an encrypting cipher stream. Each enum constant ties a cookie name to a hashed
 * file name, and its lookup map matches incoming cookie names regardless of case. A read decrypts
 * and deserializes one file and yields null on any failure. The stored set counts as complete only
 * when every constant has a readable file.
 */
package com.fenvetix.app.service;

import android.content.Context;
import android.util.Log;

import com.fenvetix.app.utils.Encryption;
import com.fenvetix.calendarapp.app.BaseApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.cookie.Cookie;

/**
 * Saves and loads auth cookies as encrypted object files
 */
public class BcAuthCookieManager {

	private static final String LOGTAG = "BcAuthCookieManager";
	
	public enum AuthCookieInfo {
		SESSION("JSESSIONID"), 
		DEFAULT_COOKIE("DEFAULT_COOKIE_NAME");

		private final String cookieName;
		
		private final String PATH_PREFIX = "__imp_c_";
		private final String PATH_CHAR_ENCODING = "UTF-8";
		
		private AuthCookieInfo(final String cookieName) {
			this.cookieName = cookieName;
		}
		
		public String getName() {
			return cookieName;
		}
		
		public String getFilename() {
			// The file name is the hex MD5 of this string, so it is always 32 hex characters, and
			// a given constant always maps to the same file.
			String path = PATH_PREFIX + cookieName + ".ser";
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] bytes = digest.digest(path.getBytes(PATH_CHAR_ENCODING));
				return new String(Hex.encodeHex(bytes));
			} catch (Exception e) {
				// Every Java platform must support MD5 and UTF-8, so the checked exceptions are
				// simply rethrown unchecked.
				throw new RuntimeException(e);
			}
		}

		private static final Map<String, AuthCookieInfo> lookup = new HashMap<String, AuthCookieInfo>();

		// put auth cookies into a map
		static {
			for(final AuthCookieInfo aci : AuthCookieInfo.values()) {
				// Keys are lowercased here and in get, so lookups ignore case; get throws
				// NullPointerException for a null name and returns null for an unknown one.
				lookup.put(aci.cookieName.toLowerCase(), aci);
			}
		}

		public static AuthCookieInfo get(String name) {
			return lookup.get(name.toLowerCase());
		}
	}

	public static List<Cookie> getCookies() {
		// Missing or unreadable cookies are skipped, so the list holds between zero and two
		// cookies.
		List<Cookie> ret = new ArrayList<Cookie>(AuthCookieInfo.values().length);
		for (final AuthCookieInfo aci : AuthCookieInfo.values()) {
			Cookie c = getCookie(aci);
			if (c != null) {
				ret.add(c);
			}
		}
		return ret;
	}
	
	public static boolean hasAuthCookies() {
		List<Cookie> cookies = getCookies();
		// if a cookie is not found, then we don't have the necessary cookies
		for (final AuthCookieInfo aci : AuthCookieInfo.values()) {
			if (!hasCookie(cookies, aci)) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasCookie(List<Cookie> cookies, AuthCookieInfo authCookieInfo) {
		for (Cookie c : cookies) {
			if (c.getName().equals(authCookieInfo.getName())) {
				return true;
			}
		}
		return false;
	}

	public static void setCookies(List<Cookie> cookies) {
		// A null list is ignored and cookies with unrecognised names are dropped; a later cookie
		// with the same name overwrites the earlier one's file.
		if (cookies != null) {
			for (Cookie c : cookies) {
				AuthCookieInfo aci = AuthCookieInfo.get(c.getName());
				if (aci != null) {
					addCookie(c);
				}
			}
		}
	}
	
	public static void clear() {
		for (final AuthCookieInfo aci : AuthCookieInfo.values()) {
			// deleteFile returns false when the file does not exist, so this also logs for a
			// cookie that was never stored.
			if (!BaseApplication.getContextInstance().deleteFile(aci.getFilename())) {
				Log.d(LOGTAG, "Failed to delete cookie file: " + aci.getFilename() + " for cookie: " + aci.getName());
			}
		}
	}

	public static Cookie getCookie(AuthCookieInfo cookieInfo) {
		Cookie theCookie = null;
		ObjectInputStream is = null;
		Context ctxt = BaseApplication.getContextInstance();
		Cipher decrypt = (new Encryption(ctxt)).getCipher(Cipher.DECRYPT_MODE);
		try {
			is = new ObjectInputStream(new CipherInputStream(ctxt.openFileInput(cookieInfo.getFilename()), decrypt));
			theCookie = (Cookie) is.readObject();

		} catch (final ClassNotFoundException e) {
			Log.e(LOGTAG, "Reading cookie failed with exception: " + e.getMessage());
		} catch (final FileNotFoundException e) {
			Log.e(LOGTAG, "Error opening the cookie file: " + e.getMessage());
		} catch (final IOException e) {
			Log.e(LOGTAG, "Reading cookie failed with exception: " + e.getMessage());
		} finally {
			try {
				if (is != null) {
					// Closing the ObjectInputStream also closes the cipher and file streams it
					// wraps.
					is.close();
				}
			} catch (final IOException e) {
				Log.e(LOGTAG, "Reading cookie failed with exception: " + e.getMessage());
			}
		}
		return theCookie;
	}

	public static boolean addCookie(Cookie cookie) {
		Context ctxt = BaseApplication.getContextInstance();
		Cipher encrypt = (new Encryption(ctxt)).getCipher(Cipher.ENCRYPT_MODE);
		ObjectOutputStream os = null;
		try {
			AuthCookieInfo aci = AuthCookieInfo.get(cookie.getName());
			if (aci != null) {
				os = new ObjectOutputStream(new CipherOutputStream(ctxt
						.openFileOutput(aci.getFilename(), Context.MODE_PRIVATE), encrypt));
				os.writeObject(cookie);
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Writing cookie failed with exception: " + e.getMessage());
		} finally {
			try {
				if (os != null) {
					// Closing the CipherOutputStream writes the cipher's final block, so the file
					// is incomplete unless this close runs.
					os.close();
				}
			} catch (Exception e) {
				Log.e(LOGTAG, "Writing cookie failed with exception: " + e.getMessage());
			}
		}
		// True means the name was recognised, not that the write succeeded, because write failures
		// are only logged.
		return true;
	}
}
