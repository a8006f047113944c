/*
 * Contract for string encryption and for ciphers used to wrap streams.
 */
package com.fenvetix.app.utils;

import javax.crypto.Cipher;

public interface Encryptor {
    public String encrypt(String value);
    public String decrypt(String value);
    public Cipher getCipher(int opMode);
}
