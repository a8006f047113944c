package com.fenvetix.calendarapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookUtils {

    /**
     * Downloads and decodes the profile picture at the given URL. Blocks, so call it off the main
     * thread. Returns null when the data is not an image.
     */
    public static Bitmap getFacebookProfilePicture(String imageUrl) throws IOException {
        // The cast holds for http and https URLs.
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        // Profile picture URLs answer with a redirect to the image itself.
        connection.setInstanceFollowRedirects(true);
        InputStream in = connection.getInputStream();
        try {
            // Returns null, not an exception, when the bytes do not decode as an image.
            return BitmapFactory.decodeStream(in);
        } finally {
            // Runs also when decoding throws, so the stream and connection are released either
            // way.
            in.close();
            connection.disconnect();
        }
    }
}
