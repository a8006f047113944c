/*
 * Moves bytes between content URIs, assets and files, and manages temporary files in the cache
 * directory. Asset reads return null instead of throwing, while copy passes IOException on to the
 * caller. TmpFileStream opens at most one output stream and one input stream, lazily; its cleanup
 * closes both and deletes the file.
 */
package com.fenvetix.app.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtils {
    public static void copy(Context ctxt, Uri uri, File dst) throws IOException {
        InputStream in = ctxt.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1 KB chunks until read reports the end of the stream.
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Returns null when the asset is missing or cannot be read; otherwise the bytes are decoded as
     * UTF-8.
     */
    public static String getStringContentsOfAssetFile(Context ctxt, String assetFile){
        String s = null;
        InputStream is = getInputStreamForAssetFile(ctxt, assetFile);
        if (is != null){
            byte[] ctnt = readInputStream(is);
            if (ctnt != null){
                try {
                    s = new String(ctnt, "UTF-8");
                } catch (UnsupportedEncodingException cantHappen) {
                    //safe to ignore
                }
            }
        }
        return s;
    }

    public static InputStream getInputStreamForAssetFile(Context ctxt, String assetFile){
        InputStream stream = null;
        try {
            stream = ctxt.getAssets().open(assetFile);
        }
        catch (IOException e) {
            //do nothing
        }
        return stream;
    }

    /**
     * Makes a single read of up to available() bytes and closes the stream in every case. Any
     * IOException, including one from close, yields null.
     */
    public static byte[] readInputStream(InputStream is){
        byte[] buffer = null;
        try {
            // Read the entire stream into a local byte buffer.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
        } catch (IOException e) {
            buffer = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                buffer = null;
            }
        }
        return buffer;
    }

    /**
     * createTempFile inserts random characters between the prefix and the extension; a prefix
     * shorter than three characters throws IllegalArgumentException. It throws IOException when
     * the cache directory cannot be written.
     */
    public static TmpFileStream getTmpFileStream(Context ctxt, String filePrefix, String fileExtension) throws IOException {
        File outputDir = ctxt.getCacheDir();
        File outputFile = File.createTempFile(filePrefix, fileExtension, outputDir);
        return new TmpFileStream(outputFile);
    }

    public static class TmpFileStream {
        private final File mFile;
        private OutputStream mOutputStream;
        private InputStream mInputStream;

        /**
         * Private, so instances come only from getTmpFileStream.
         */
        private TmpFileStream(File file) {
            mFile = file;
        }

        /**
         * Created once and reused. Buffered bytes reach the file only on flush or close, so flush
         * the output before reading through getInputStream.
         */
        public OutputStream getOutputStream() throws FileNotFoundException {
            if (mOutputStream == null) {
                mOutputStream = new BufferedOutputStream(new FileOutputStream(mFile));
            }
            return mOutputStream;
        }

        public InputStream getInputStream() throws FileNotFoundException {
            if (mInputStream == null) {
                mInputStream = new BufferedInputStream(new FileInputStream(mFile));
            }
            return mInputStream;
        }

        public String getFilePath() {
            return mFile.getPath();
        }

        /**
         * Closes whichever streams were opened, then deletes the file; IOExceptions are swallowed.
         */
        public void cleanup() {
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mFile.exists()) {
                    mFile.delete();
                }
            } catch (IOException ex) {
            }
        }
    }
}
