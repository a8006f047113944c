/*
 * Encrypts and decrypts strings with PBEWithMD5AndDES, using a fixed password and a salt injected
 * through the EncryptSalt binding. Ciphertext travels as Base64 text. getCipher builds a newly
 * initialized cipher on every call; encrypt and decrypt use it, and stream wrappers can use it
 * too.
 */
package com.fenvetix.app.utils;

import com.fenvetix.app.Base64;
import com.google.inject.Inject;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class DefaultEncryptor implements Encryptor {
    protected static final String UTF8 = "utf-8";
    protected String mSalt;

    @Inject
    public DefaultEncryptor(@EncryptSalt String salt) {
        mSalt = salt;
    }

    @Override
    public String encrypt(String value) {
        try {
            // A null input is encrypted as an empty byte array, so the result is still valid
            // Base64 ciphertext rather than null.
            byte[] toEncrypt = value != null ? value.getBytes(UTF8) : new byte[0];
            Cipher pbeCipher = getCipher(Cipher.ENCRYPT_MODE);
            // NO_WRAP keeps the Base64 output on a single line without newlines.
            return new String(Base64.encode(pbeCipher.doFinal(toEncrypt), Base64.NO_WRAP), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String decrypt(String value) {
        try {
            // Decoding with DEFAULT accepts line-wrapped input as well as the NO_WRAP output of
            // encrypt.
            byte[] toDecrypt = value != null ? Base64.decode(value, Base64.DEFAULT) : new byte[0];
            Cipher pbeCipher = getCipher(Cipher.DECRYPT_MODE);
            return new String(pbeCipher.doFinal(toDecrypt), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Cipher getCipher(int opmode) {
        try {
            // Create PBE parameter set
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFac.generateSecret(new PBEKeySpec(getSpecialCode()));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt bytes and the iteration count of 20 must be the same for encrypt and
            // decrypt, so changing either makes earlier ciphertext undecryptable.
            pbeCipher.init(opmode, key, new PBEParameterSpec(mSalt.getBytes(UTF8), 20));
            return pbeCipher;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected char[] getSpecialCode() {
        // The password feeds the key, so data encrypted under one password cannot be decrypted
        // under another.
        return "PBE_PASSWORD_PLACEHOLDER".toCharArray();
    }

}
