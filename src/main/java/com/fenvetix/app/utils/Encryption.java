/*
 * Encrypts and decrypts Base64 strings the same way as DefaultEncryptor, but takes the salt from
 * the device's ANDROID_ID. getCipher reads that ID through the Context on every call. Ciphertext
 * is therefore tied to the device ID, and this class does not implement Encryptor.
 */
package com.fenvetix.app.utils;

import android.content.Context;
import android.provider.Settings;

import com.fenvetix.app.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Encryption {
    protected static final String UTF8 = "utf-8";
    protected Context context;

    public Encryption(Context context) {
        this.context = context;
    }

    public String encrypt(String value) {
        try {
            // A null input is encrypted as an empty byte array, so it still produces Base64
            // ciphertext.
            byte[] toEncrypt = value != null ? value.getBytes(UTF8) : new byte[0];
            Cipher pbeCipher = getCipher(Cipher.ENCRYPT_MODE);
            return new String(Base64.encode(pbeCipher.doFinal(toEncrypt), Base64.NO_WRAP), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String value) {
        try {
            // DEFAULT decoding also accepts the single-line output of encrypt.
            byte[] toDecrypt = value != null ? Base64.decode(value, Base64.DEFAULT) : new byte[0];
            Cipher pbeCipher = getCipher(Cipher.DECRYPT_MODE);
            return new String(pbeCipher.doFinal(toDecrypt), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Cipher getCipher(int opmode) {
        try {
            // Create PBE parameter set
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFac.generateSecret(new PBEKeySpec(getSpecialCode()));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // If the device's ANDROID_ID changes, data encrypted under the old ID no longer
            // decrypts.
            String salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // use a default salt in case ID is null
            if(salt == null) {
                // This fixed fallback salt keeps getCipher working on devices with no ID. Text
                // encrypted with it does not decrypt on a device that later reports a real ID.
                salt = "01234567";
            }
            // The iteration count of 20 must stay the same on both sides for decryption to work.
            pbeCipher.init(opmode, key, new PBEParameterSpec(salt.getBytes(UTF8), 20));
            return pbeCipher;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected char[] getSpecialCode() {
        return "PBE_PASSWORD_PLACEHOLDER".toCharArray();
    }

}
