/*
 * Checks that the photo provider maps a content URI onto the file of the same name in the app's
 * files directory. The camera can write that file through the URI, other apps can read it, and the
 * provider reports its type as JPEG.
 */
package com.fenvetix.calendarapp.app;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoFileProviderTest {

    @Test
    public void theCameraWritesAndOtherAppsReadTheFileByName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("com.fenvetix.mybabytoday.photofileprovider", PhotoFileProvider.getAuthority(ctx));
        // The provider is registered under the authority it reports, so the resolver can route the
        // URI to it.
        Robolectric.setupContentProvider(PhotoFileProvider.class, PhotoFileProvider.getAuthority(ctx));
        ContentResolver resolver = ctx.getContentResolver();
        // The path segment after the authority is taken as the file name.
        Uri uri = Uri.parse("content://" + PhotoFileProvider.getAuthority(ctx) + "/tmpbabyphoto_1.jpg");

        // The camera writes the photo through the URI given as EXTRA_OUTPUT ...
        OutputStream out = resolver.openOutputStream(uri);
        out.write("jpeg bytes".getBytes(StandardCharsets.US_ASCII));
        out.close();
        // ... into the files directory, where the app then reads it by file name.
        File file = new File(ctx.getFilesDir(), "tmpbabyphoto_1.jpg");
        assertEquals("jpeg bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        InputStream in = resolver.openInputStream(uri);
        byte[] buffer = new byte[32];
        // One read is enough here, because the ten-byte content fits the 32-byte buffer; n gives
        // the length to decode.
        int n = in.read(buffer);
        in.close();
        assertEquals("jpeg bytes", new String(buffer, 0, n, StandardCharsets.US_ASCII));
        assertEquals("image/jpeg", resolver.getType(uri));
    }
}
