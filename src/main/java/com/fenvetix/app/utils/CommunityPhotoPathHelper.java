/*
 * Names two private files for a community photo, a temporary one and a large one, in the app's
 * files directory. The temporary file is also exposed as a content URI under the photo provider's
 * authority.
 */
package com.fenvetix.app.utils;

import android.app.Activity;
import android.net.Uri;

import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.io.File;

public class CommunityPhotoPathHelper {
    public final static String COMMUNITY_PHOTO_FILENAME = "communityphoto";
    private Activity mCtxt;
    /**
     * Set once per instance from the current time in millis, for example communityphoto_12345.jpg.
     * Two instances created in the same millisecond get the same name.
     */
    private String filename = COMMUNITY_PHOTO_FILENAME + "_" + CalendarHelper.getNowMillis() + ".jpg";
    private File tempFile;
    private File largeFile;

    public CommunityPhotoPathHelper(Activity ctxt) {
        mCtxt = ctxt;
        // The temporary name is the large name with a "tmp" prefix, so both files sit side by side
        // in getFilesDir().
        tempFile = new File(mCtxt.getFilesDir(), "tmp" + filename);
        largeFile = new File(mCtxt.getFilesDir(), filename);
    }

    public File getTempFile() {
        return tempFile;
    }

    public File getLargeFile() {
        return largeFile;
    }

    public Uri getTempUri() {
        // The URI carries only the file name, not the directory.
        return Uri.parse("content://" + PhotoFileProvider.getAuthority(mCtxt) + "/" + tempFile.getName());
    }

    public void destroyAll() {
        // Deletes only the temporary file; largeFile is left in place.
        cleanup();
    }

    /**
     * destroys just the temp file
     */
    public void cleanup() {
        if (tempFile.exists()) tempFile.delete();
    }
}
