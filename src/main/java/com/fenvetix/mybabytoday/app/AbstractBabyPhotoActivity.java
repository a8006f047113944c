/*
 * Lets a subclass add a child photo from the camera or the gallery. It turns the photo into a
 * rotated thumbnail JPEG and a larger JPEG in private storage, uploads it, and records it in
 * BabyApp. showPhotoDialog creates a ProcessPhoto that fixes the file names, the chosen picker
 * returns to onActivityResult, and processPhoto scales and saves on a background task. Its
 * onPostExecute then starts an AuthorizedService upload whose callbacks either store the photo and
 * call populateDisplay, or report the error and delete the files. The pending file name is kept
 * across activity recreation through the saved instance state.
 */
package com.fenvetix.mybabytoday.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.calendarapp.app.AsyncTool;
import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.mybabytoday.app.model.BabyPhoto;
import com.fenvetix.mybabytoday.app.service.AuthorizedService;
import com.fenvetix.mybabytoday.app.service.UploadChildProfilePhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Date;

public abstract class AbstractBabyPhotoActivity extends AbstractBabyActivity {

	public static final String BABY_PHOTO_FILENAME = "babyphoto";
	protected AsyncTool mAsyncTool;
	protected BabyDatastore mDatastore;

	/**
	 * These are target lengths for the longest side in pixels; power-of-two sampling makes the
	 * result only close to them.
	 */
	private int THUMB_ROUGH_SIZE = 180;
	private int LARGE_ROUGH_SIZE = 640;

	public static final String LOGTAG = AbstractBabyPhotoActivity.class
			.getName();

	/**
	 * Set by showPhotoDialog or restored in onCreate; onActivityResult and processPhoto need it to
	 * be non-null.
	 */
	private ProcessPhoto mProcessPhoto;
	private static final String STATE_PHOTO_FILENAME = "photoFilename";
	private static int FROM_CAMERA = 1;
	private static int FROM_LIBRARY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatastore = BabyDatastore.getInstance(this);
		mAsyncTool = new AsyncTool(this);
		// All three file paths are built from the name alone, so rebuilding ProcessPhoto from the
		// saved name points at the same files.
		if (savedInstanceState != null) {
			String photoFilename = savedInstanceState.getString(STATE_PHOTO_FILENAME);
			if (photoFilename != null) {
				mProcessPhoto = new ProcessPhoto(photoFilename);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mProcessPhoto != null) {
			outState.putString(STATE_PHOTO_FILENAME, mProcessPhoto.filename);
		}
	}

	@Override
	public void onDestroy() {
		mProcessPhoto = null;

		super.onDestroy();
	}

	protected void showPhotoDialog() {
		final String[] addPhoto = { "From Camera", "From Gallery" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Add photo...");
		// Created before the user chooses, so the millisecond timestamp names the files even if
		// the dialog is then cancelled.
		mProcessPhoto = new ProcessPhoto();

		dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == 0) {
					addPhotoFromCamera();
				}
				if (id == 1) {
					addPhotoFromGallery();
				}
			}

		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void addPhotoFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The camera app writes the capture into tempFile through a content URI from
		// PhotoFileProvider, because another app cannot write straight into this app's files
		// directory.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessPhoto.getTempUri());

		startActivityForResult(cameraIntent, FROM_CAMERA);
	}

	private void addPhotoFromGallery() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);

		startActivityForResult(i, FROM_LIBRARY); // different request code so that we
											// can process differently
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == FROM_CAMERA) {
				// For a camera result the image is already in tempFile, so the returned intent is
				// not read.
				processPhoto(Uri.fromFile(mProcessPhoto.getTempFile()));
			} else if (requestCode == FROM_LIBRARY) {
				final File largeFile = mProcessPhoto.getLargeFile();
				try {
					// The gallery returns a content URI; copying it into largeFile gives a real
					// file path for reading EXIF data. The later decode of that file finishes
					// before saveContent overwrites it.
					copy(data.getData(), largeFile);
				} catch (IOException e) {
					showErrorDialog(null);
					return;
				}

				processPhoto(Uri.fromFile(largeFile));
			}

		}
	}

	private void processPhoto(final Uri photoUri) {
		new AsyncTool.SimpleTask(mAsyncTool) {

			// These are taken from mProcessPhoto when the task is built on the UI thread, before
			// the background work runs.
			File largeFile = mProcessPhoto.getLargeFile();
			File thumbFile = mProcessPhoto.getThumbFile();
			Bitmap bitmap;
			BabyPhoto babyPhoto;

			@Override
			public void exceptionalLabor() throws Exception {

				// This goes from Uri to java.net.URI to File, which works only for file: URIs;
				// both callers pass one.
				File f = new File(new URI(photoUri.toString()));
				int orientationinDegrees = getRotationInDegrees(f.getAbsolutePath());
				Log.d("BaseApplication", "Orientation: " + orientationinDegrees);

				babyPhoto = new BabyPhoto();
				bitmap = shrinkContent(photoUri, THUMB_ROUGH_SIZE);
				bitmap = rotateIfNecessary(bitmap, orientationinDegrees);
				saveContent(bitmap, thumbFile);
				
				// The thumbnail is made first, so the field ends up holding the rotated large
				// bitmap, and that is the one uploaded in onPostExecute.
				bitmap = shrinkContent(photoUri, LARGE_ROUGH_SIZE);
				bitmap = rotateIfNecessary(bitmap, orientationinDegrees);
				saveContent(bitmap, largeFile);
				
				babyPhoto.setThumbUri(Uri.fromFile(thumbFile).toString());
				babyPhoto.setUri(Uri.fromFile(largeFile).toString());

			}

			@Override
			public void onPostExecute(Void displayLabor) {
				super.onPostExecute(displayLabor);

				long childUid = BabyDatastore.getInstance(AbstractBabyPhotoActivity.this)
						.getChildExtendedInfo().getChildUid();

				UploadChildProfilePhoto uplSvc = new UploadChildProfilePhoto(childUid, bitmap);

				// Only the temporary capture is removed here; the thumbnail and large files stay
				// for the stored photo.
				mProcessPhoto.cleanup();
				AsyncServiceExecutor.ServiceTaskDelegate delegate = new AsyncServiceExecutor.ServiceTaskDelegate() {

					@Override
					public void onStart() {
						Log.d(LOGTAG, "Photo upload started");
					}

					@Override
					public void onComplete(Object ret) {
						Log.d(LOGTAG, "Photo upload completed successfully");

						// The upload's return value is taken as a String and stored as the photo's
						// reference URI.
						babyPhoto.setReferenceUri((String) ret);
						((BabyApp) getApplication()).addBabyPhoto(babyPhoto);

						populateDisplay();
					}

					@Override
					public void onError(Exception e) {
						Log.d(LOGTAG, "Failed to upload photo to fenvetix: " + e.getMessage());
						// Rethrowing lets the catch blocks sort by type: a BcServiceException
						// shows its error code's message, and any other exception shows the
						// generic upload message.
						try {
							throw e;
						} catch (BcServiceException ei) {
							try {
								OkDialog.newDialog(
										AbstractBabyPhotoActivity.this,
										getString(ei.getErrorCode().getMessageId()), null).show();
							} catch (Exception ed) {
								Log.e(LOGTAG, "Failed to show error dialog: " + ed.getMessage());
							}
						} catch (Exception ee) {
							showErrorDialog(null);
						}

						try { // cleanup for a failed attempt
							// On failure all three files are deleted, since no photo record points
							// at them.
							mProcessPhoto.destroyAll();
						} catch (Exception ef) {
							Log.d(LOGTAG, "Failed to delete file on failure: " + ef.getMessage());
						}
					}
				};

				AuthorizedService authorizedService = new AuthorizedService(
						AbstractBabyPhotoActivity.this, uplSvc, delegate);
				authorizedService.executeAsync();
			}

		}.execute();
	}

	private void showErrorDialog(String msg) {
		getApplicationContext();
		// Null picks the default connection message.
		msg = (msg == null) ? "Your photo upload failed, please check your connection and try again later"
				: msg;
		getBabyApp().showErrorPopup(msg);
	}

	private Bitmap rotateIfNecessary(Bitmap bitmap, int orientation) {
		Bitmap ret = bitmap;
		if (orientation != 0) {
			System.gc();

			Matrix matrix = new Matrix();
			// For 90 or 270 degrees, the filtered createBitmap gives an image with width and
			// height swapped.
			matrix.preRotate(orientation);

			ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return ret;
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or -1.
	 */
	void copy(Uri uri, File dst) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * The first decode reads only the image size, with no pixels. The power-of-two sample size is
	 * the exponent of max side over target, rounded. For 3000x4000 and target 640:
	 * log2(4000/640)=2.64 rounds to 3, scale 8, giving 375x500. For target 180: log2(22.2)=4.47
	 * rounds to 4, scale 16, giving 188x250. If both sides are within the target, scale stays 1.
	 */
	private Bitmap shrinkContent(Uri uri, int thumbRoughSize) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		InputStream is = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, o);
		is.close();

		int scale = 1;
		if (o.outHeight > thumbRoughSize
				|| o.outWidth > thumbRoughSize) {
			scale = (int) Math.pow(
					2,
					(int) Math.round(Math.log(thumbRoughSize
							/ (double) Math.max(o.outHeight, o.outWidth))
							/ Math.log(0.5)));
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		is = getContentResolver().openInputStream(uri);
		Bitmap b = BitmapFactory.decodeStream(is, null, o2);
		is.close();
		
		return b;

	}

	private void saveContent(Bitmap bitmap, File file)
			throws FileNotFoundException {

		// openFileOutput uses only the name, inside the same app files directory that ProcessPhoto
		// builds its paths from, so the paths match.
		FileOutputStream outputStream = openFileOutput(file.getName(),
				Context.MODE_PRIVATE);
		try {
			// Saves as JPEG at quality 90; a failure when closing the stream is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				Log.e(LOGTAG, "Failed to close photo file: " + e.getMessage());
			}
		}

	}

	/**
	 * Maps the EXIF orientation tag to degrees. A missing tag, normal orientation and any other
	 * value give 0.
	 */
	public int getRotationInDegrees(String filepath) throws IOException {
		int ret = 0;
		ExifInterface ei = new ExifInterface(filepath);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			ret = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			ret = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			ret = 270;
			break;
		}
		return ret;
	}

	/**
	 * Called after a successful upload so the subclass can show the new photo.
	 */
	abstract void populateDisplay();

	/**
	 * Derives three paths in the files directory from one name: "tmp" plus the name for the camera
	 * capture, "thumb_" plus the name for the thumbnail, and the plain name for the large image.
	 */
	private class ProcessPhoto {

		private final String filename;
		private final File tempFile ;
		private final File thumbFile ;
		private final File largeFile ;

		public ProcessPhoto() {
			this(BABY_PHOTO_FILENAME + "_"
					+ new Date().getTime() + ".jpg");
		}

		private ProcessPhoto(String filename) {
			this.filename = filename;
			tempFile = new File(getFilesDir(), "tmp" + filename);
			thumbFile = new File(getFilesDir(), "thumb_" + filename);
			largeFile = new File(getFilesDir(), filename);
		}

		private File getLargeFile() {
			return largeFile;
		}

		private File getThumbFile() {
			return thumbFile;
		}

		private File getTempFile() {
			return tempFile;
		}

		private Uri getTempUri() {
			return Uri.parse("content://" + PhotoFileProvider.getAuthority(AbstractBabyPhotoActivity.this) + "/" + tempFile.getName());
		}

		/**
		 * Deletes the temporary, thumbnail and large files; cleanup deletes only the temporary
		 * one.
		 */
		public void destroyAll() {
			cleanup();
			if(thumbFile.exists()) {
				thumbFile.delete();
			}

			if(largeFile.exists()) {
				largeFile.delete();
			}
		}

		public void cleanup() {
			if (tempFile.exists()) {
				tempFile.delete();
			}

		}
	}

}
