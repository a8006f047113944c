/*
 * Reads a whole input stream into memory and returns it as UTF-8 text, closing the stream even
 * when reading throws.
 */
package com.fenvetix.calendarapp.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamHelper {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String getStreamContents(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Each pass copies only the count actually read, which may be less than 4096 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
