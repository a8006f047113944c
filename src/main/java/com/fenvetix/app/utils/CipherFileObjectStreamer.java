/*
 * Encrypts serialized objects on disk by wrapping the parent's file streams in cipher streams
 * built from an injected Encryptor, so the parent's serialization code stays unchanged.
 */
package com.fenvetix.app.utils;

import com.google.inject.Inject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class CipherFileObjectStreamer extends BasicFileObjectStreamer implements FileObjectStreamer {
    private Encryptor mEncryptor;

    @Inject
    public CipherFileObjectStreamer(Encryptor encryptor) {
        super();
        mEncryptor = encryptor;
    }

    @Override
    protected OutputStream getOutputStream(File fileToWrite) {
        OutputStream os = super.getOutputStream(fileToWrite);
        // A new encrypt-mode cipher is requested for each stream. The null check passes the
        // parent's "cannot open file" signal through unchanged.
        return os == null ? null : new CipherOutputStream(os, mEncryptor.getCipher(Cipher.ENCRYPT_MODE));
    }

    @Override
    protected InputStream getInputStream(File fileToRead) {
        InputStream is = super.getInputStream(fileToRead);
        return is == null ? null : new CipherInputStream(is, mEncryptor.getCipher(Cipher.DECRYPT_MODE));
    }

}
