/*
 * Persists HTTP client cookies as one serialized file per cookie name in an app-private directory,
 * through an injected FileObjectStreamer. A file's name depends only on the cookie name, so adding
 * a cookie replaces any stored cookie with the same name, whatever its domain or path. Reads
 * rebuild the list from every file in the directory, and clearing deletes files. Writes and reads
 * of single files are serialized on mLock.
 */
package com.fenvetix.app.service.util;

import android.content.Context;
import android.util.Log;

import com.fenvetix.app.utils.FileObjectStreamer;
import com.fenvetix.calendarapp.app.BaseApplication;
import com.google.inject.Inject;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class FileStreamerCookieStore implements CookieStore {

    private final String LOGTAG = getClass().getName();

    private static final String COOKIE_DIR = "__imp_c_d";
    private static final String PATH_PREFIX = "__imp_c_";
    private static final String PATH_CHAR_ENCODING = "UTF-8";

    /**
     * Injection is optional; when nothing is injected, getCookieDirProvider lazily falls back to
     * the Android provider.
     */
    private CookieDirProvider mCookieDirProvider = null;
    private FileObjectStreamer mObjectStreamer = null;

    /**
     * Guards file reads and writes; getCookieFiles synchronizes on the instance instead, which is
     * a separate monitor.
     */
    private final Object mLock = new Object();

    @Override
    public void addCookie(Cookie cookie) {
        synchronized (mLock) {
            // The file name is computed outside the try, so a hashing failure propagates out of
            // addCookie as an unchecked exception.
            File cookieFile = getCookieFile(cookie.getName());
            try {
                getCookieStreamer().writeObject(cookieFile,
                        cookie);
            } catch (Exception e) {
                // A failed write is only logged, so the cookie is not persisted and the caller is
                // not told.
                Log.e(LOGTAG,
                        "Writing cookie failed with exception: "
                                + e.getMessage());
            }
        }
    }

    @Inject
    public void setCookieStreamer(FileObjectStreamer objectStreamer) {
        this.mObjectStreamer = objectStreamer;
    }

    public FileObjectStreamer getCookieStreamer() {
        return this.mObjectStreamer;
    }

    @Inject(optional = true)
    public void setCookieDirProvider(CookieDirProvider cookieDirProvider) {
        this.mCookieDirProvider = cookieDirProvider;
    }

    public CookieDirProvider getCookieDirProvider() {
        if (mCookieDirProvider == null) {
            mCookieDirProvider = new AndroidCookieDirProvider();
        }
        return mCookieDirProvider;
    }

    private File getCookieFile(String cookieName) {
        return new File(getCookieDir(), getCookieFilename(cookieName));
    }

    private File getCookieDir() {
        return getCookieDirProvider().getCookieDir();
    }

    // The file name is the hex MD5 digest of the prefixed cookie name.
    private String getCookieFilename(String cookieName) {
        // Example: cookie sid hashes the string __imp_c_sid.ser, giving a 32-character lowercase
        // hex file name.
        String path = PATH_PREFIX + cookieName + ".ser";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestBytes = md.digest(path
                    .getBytes(PATH_CHAR_ENCODING));
            return new String(Hex.encodeHex(digestBytes));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Cookie> getCookies() {
        List<File> cookieFiles = getCookieFiles();
        // Files whose read returns null are skipped, so the list may be shorter than the
        // directory; the listing itself is not taken under mLock.
        List<Cookie> cookies = new ArrayList<Cookie>(cookieFiles.size());
        for (File cookieFile : cookieFiles) {
            Cookie c = getCookieFromFile(cookieFile);
            if (c != null) {
                cookies.add(c);
            }
        }
        return cookies;
    }

    private synchronized List<File> getCookieFiles() {
        File cookieDir = getCookieDir();
        // Every entry in the directory is treated as a cookie file.
        return Arrays.asList(cookieDir.listFiles());
    }

    private Cookie getCookieFromFile(File cookieFile) {
        synchronized (mLock) {
            return (Cookie) getCookieStreamer().readObject(
                    cookieFile);
        }
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        synchronized (mLock) {
            List<File> cookieFiles = getCookieFiles();
            for (File cookieFile : cookieFiles) {
                Cookie c = getCookieFromFile(cookieFile);
                // Only cookies that read back and are expired at the given date are deleted; the
                // result reports whether any such cookie was found.
                if (c != null && c.isExpired(date)) {
                    cookieFile.delete();
                    cleared = true;
                }
            }
        }
    	return cleared;
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            List<File> cookieFiles = getCookieFiles();
            // Deletes every file in the directory without reading it.
            for (File f : cookieFiles) {
                f.delete();
            }    		
        }
    }
    
    public interface CookieDirProvider {
        File getCookieDir();
    }

    public static class AndroidCookieDirProvider implements CookieDirProvider {
        @Override
        public File getCookieDir() {
            // getDir with MODE_PRIVATE returns the app-private directory and creates it if needed.
            return BaseApplication.getContextInstance().getDir(
                    FileStreamerCookieStore.COOKIE_DIR, Context.MODE_PRIVATE);
        }

    }
}
