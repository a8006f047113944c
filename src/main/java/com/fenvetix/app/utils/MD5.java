/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, always 32 characters, or an empty
 * string when MD5 is unavailable.
 */
package com.fenvetix.app.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class MD5 {

    public static String gen(String source){
        String s = "";
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return s;
        }

        messageDigest.reset();
        // A null source throws NullPointerException here.
        messageDigest.update(source.getBytes(Charset.forName("UTF8")));

        final byte[] resultByte = messageDigest.digest();

        s = new String(Hex.encodeHex(resultByte));

        return s;
    }

}
