package com.fenvetix.calendarapp.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the photos in the app's files directory by name, as content://<authority>/<file name>,
 * so the camera can write a photo there and other apps can read a shared one. Access comes only
 * from the URI permissions granted in the intents.
 */
public class PhotoFileProvider extends ContentProvider {

    private static final String MIME_TYPE = "image/jpeg";

    /**
     * Must match the authority the manifest declares for this provider.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".photofileprovider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The caller's mode decides the access, e.g. "r" for an app reading a shared photo or "w"
        // for the camera writing one. A name that getFile rejects ends here as
        // FileNotFoundException.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every served file is reported as JPEG, whatever its name or content.
        return MIME_TYPE;
    }

    /**
     * The name and size of the file, which apps receiving a shared photo ask for.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // A rejected name gets no cursor rather than an exception.
            return null;
        }
        if (projection == null) {
            // A caller that names no columns gets both the name and the size.
            projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                // File.length() is 0 when the file does not exist. Requested columns other than
                // these two stay null in the row.
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // Only plain file names in the files directory are served.
        if (name == null || name.contains("/") || name.equals("..")) {
            throw new FileNotFoundException(uri.toString());
        }
        // Resolved against the files directory on every call, so nothing needs setting up in
        // onCreate.
        return new File(getContext().getFilesDir(), name);
    }
}
