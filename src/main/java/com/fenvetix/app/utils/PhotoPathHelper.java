/*
 * Builds two file locations in the app's private files directory for one photo, a temporary file
 * and a final file, both named from one filename made when the object is created. The temporary
 * file is also exposed as a content URI under the app's file provider authority. cleanup and
 * destroyAll delete only the temporary file.
 */
package com.fenvetix.app.utils;

import android.app.Activity;
import android.net.Uri;

import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.calendarapp.util.CalendarHelper;

import java.io.File;

public class PhotoPathHelper
{
	public static final String COMMUNITY_PHOTO_FILENAME = "communityphoto";

	private File							tempFile;
	private File							largeFile;
	private Activity						mCtxt;
	private String							filename					= COMMUNITY_PHOTO_FILENAME + "_" + CalendarHelper.getNowMillis() + ".jpg";

	public PhotoPathHelper(Activity ctxt)
	{
		mCtxt = ctxt;
		tempFile = new File(mCtxt.getFilesDir(), "tmp" + filename);
		largeFile = new File(mCtxt.getFilesDir(), filename);
	}

	public File getTempFile()
	{
		return tempFile;
	}

	public File getLargeFile()
	{
		return largeFile;
	}

	public Uri getTempUri()
	{
		// The URI path is just the temporary file's name, e.g. "tmpcommunityphoto_12345.jpg" when
		// the clock reads 12345.
		return Uri.parse("content://" + PhotoFileProvider.getAuthority(mCtxt) + "/" + tempFile.getName());
	}

	public void destroyAll()
	{
		cleanup();
	}

	public void cleanup()
	{
		if (tempFile.exists())
			tempFile.delete();
	}
}
