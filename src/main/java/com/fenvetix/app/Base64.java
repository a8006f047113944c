package com.fenvetix.app;

/**
 * Standard Base64 (RFC 2045 alphabet, padded) with the flags of android.util.Base64, which does
 * the work.
 */
public class Base64 {

    /** Lines wrapped at 76 characters, each ending in a newline. */
    public static final int DEFAULT = android.util.Base64.DEFAULT;

    /** No line breaks at all. */
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
