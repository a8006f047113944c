/*
 * Gets a photo from the camera or the gallery, scales and rotates it into thumbnail and large
 * JPEGs, then uploads the large bitmap as the child's profile photo. showPhotoDialog creates a
 * fresh ProcessPhoto and starts the chosen picker. onActivityResult sends the resulting file URI
 * to processPhoto. processPhoto does the image work on an AsyncTool task and then runs
 * UploadChildProfilePhoto through AuthorizedService. On success the BabyPhoto goes to
 * BaseApplication and populateDisplay is called; on error a message is shown and the photo files
 * are deleted. The file names of ProcessPhoto survive activity recreation through the saved
 * instance state, so a camera result can still find its temp file.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.OkDialog;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.service.util.AuthorizedService;
import com.fenvetix.app.utils.FileUtils;
import com.fenvetix.app.utils.ImageUtils;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.app.service.UploadChildProfilePhoto;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.google.inject.Injector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * Subclasses supply populateDisplay, called after a successful upload, and getInjector, which
 * provides the upload services.
 */
public abstract class AbstractPhotoActivity extends BaseActivity {
    protected AsyncTool mAsyncTool;
    protected BaseDatastore mDatastore;
    protected ProcessPhoto mProcessPhoto;

    public static final String EXTRA_BABY_PHOTO = "extra_baby_photo";
    public static final String BABY_PHOTO_FILENAME = "babyphoto";

    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private static final int FROM_CAMERA = 1;
    private static final int FROM_LIBRARY = 2;
    private static final String STATE_PHOTO_FILENAME = "state_photo_filename";
    /**
     * Rough target sizes passed to ImageUtils.scale for the thumbnail and the large image.
     */
    private static final int THUMB_ROUGH_SIZE = 180;
    private static final int LARGE_ROUGH_SIZE = 640;

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncTool = new AsyncTool(this);
        mDatastore = BaseDatastore.getInstance(this);
        // The saved name is restored so that files rebuilt after recreation match the ones the
        // camera was told to write.
        String savedName = savedInstanceState != null
                ? savedInstanceState.getString(STATE_PHOTO_FILENAME) : null;
        mProcessPhoto = savedName != null ? new ProcessPhoto(savedName) : new ProcessPhoto();
        mContext = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProcessPhoto != null) {
            // Only the file name is saved; the three File objects are rebuilt from it in the
            // ProcessPhoto constructor.
            outState.putString(STATE_PHOTO_FILENAME, mProcessPhoto.filename);
        }
    }

    boolean deviceHasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void showPhotoDialog() {
        String[] options = null;

        // Dialog indices depend on this order: with a camera, 0 is camera and 1 is library;
        // without one, 0 is library.
        if (deviceHasCamera()) {
            options = new String[] {getResources().getString(R.string.add_photo_from_camera),
                    getResources().getString(R.string.add_photo_from_library)};
        } else {
            options = new String[] {getResources().getString(R.string.add_photo_from_library)};
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.add_photo));
        // Every dialog gets a fresh timestamped name set, so a new pick does not overwrite the
        // files of an earlier one.
        mProcessPhoto = new ProcessPhoto();
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                // The camera check runs again so that the clicked index maps to the same option
                // list built above.
                if (deviceHasCamera()) {
                    if (id == 0) {// Camera
                        addPhotoFromCamera();
                    }
                    if (id == 1) {// Gallery
                        addPhotoFromGallery();
                    }
                } else {
                    // There is no camera so just call from the gallery...
                    addPhotoFromGallery();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                photoDialogCancelled();
            }
        });
        dialog.show();

    }

    public void photoDialogCancelled() {
        // Do Nothing.
    }

    public void photoUploadFailed() {
        // User can do what they like with this information
    }


    public void addPhotoFromCamera() {
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        // The read and write grant flags let the camera app use the provider URI that receives the
        // picture.
        camera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Add permissions to uri - make sure this works on all devices
        // TODO - write test case to check
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The camera writes its output into the temp file through the content URI built by
        // ProcessPhoto.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mProcessPhoto.getTempUri());
        startActivityForResult(camera, FROM_CAMERA);
    }

    public void addPhotoFromGallery() {
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(gallery, FROM_LIBRARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, or a missing ProcessPhoto, is reported through photoDialogCancelled.
        if (Activity.RESULT_OK == resultCode && mProcessPhoto != null) {
            if (requestCode == FROM_CAMERA) {
                // The camera result is read back from the temp file it was written to.
                processPhoto(Uri.fromFile(mProcessPhoto.getTempFile()));
            } else if (requestCode == FROM_LIBRARY) {
                // A gallery result with no data URI ends here with no callback at all.
                if (data != null && data.getData() != null) {
                    // Copy this from the gallery onto our device...
                    File largeFile = mProcessPhoto.getLargeFile();
                    try {
                        // The picked image is first copied into the large file, and processPhoto
                        // later overwrites that file with the scaled version.
                        FileUtils.copy(this, data.getData(), largeFile);
                    } catch (IOException e) {
                        // Failed to create a copy...
                        showErrorDialog(null);
                        // A failed copy stops the flow after the error toast, so processing never
                        // starts.
                        return;
                    }
                    processPhoto(Uri.fromFile(largeFile));
                }
            }
        } else {
            photoDialogCancelled();
        }
    }



    private void processPhoto(final Uri photoUri) {
        // The field initialisers below run when the task is built, so they capture the
        // ProcessPhoto that is current at that moment.
        new AsyncTool.SimpleTask(mAsyncTool) {
            Bitmap bitmap;
            BabyPhoto babyPhoto;

            File largeFile = mProcessPhoto.getLargeFile();
            File thumbFile = mProcessPhoto.getThumbFile();

            @Override
            public void exceptionalLabor() throws Exception {
                // Check the orientation of file and write as newOrientation
                    int orientation = getRotationInDegrees(new File(new URI(photoUri.toString()))
                                    .getAbsolutePath());

                Log.d("BaseApplication", "Orientation: " + orientation);

                babyPhoto = new BabyPhoto();

                // The thumbnail is made first and the large image second. Because of that order,
                // bitmap ends up holding the large version, and that is the one uploaded.
                bitmap = ImageUtils.scale(mContext, photoUri, THUMB_ROUGH_SIZE);
                bitmap = ImageUtils.rotateIfNecessary(bitmap, orientation, false);
                saveContent(bitmap, thumbFile);

                bitmap = ImageUtils.scale(mContext, photoUri, LARGE_ROUGH_SIZE);
                bitmap = ImageUtils.rotateIfNecessary(bitmap, orientation, false);
                saveContent(bitmap, largeFile);

                babyPhoto.setThumbUri(Uri.fromFile(thumbFile).toString());
                babyPhoto.setUri(Uri.fromFile(largeFile).toString());
            }

            @Override
            public void onPostExecute(Void arg) {
                super.onPostExecute(arg);

                // The upload is tied to the child uid held in the data store's extended info.
                long childUid = mDatastore.getChildExtendedInfo().getChildUid();
                AuthorizedService authorizedService = getInjector().getInstance(
                        AuthorizedService.class);
                UploadChildProfilePhoto uplPhotoSvc = getInjector().getInstance(
                        UploadChildProfilePhoto.class);

                uplPhotoSvc.setChildId(childUid);
                uplPhotoSvc.setPhoto(bitmap);

                // Only the temp file is removed here; the thumbnail and large file stay for the
                // BabyPhoto URIs.
                mProcessPhoto.cleanup();

                final AsyncServiceExecutor.ServiceTaskDelegate delegate =
                        new AsyncServiceExecutor.ServiceTaskDelegate() {

                    @Override
                    public void onStart() throws Exception {
                        // no start feasible action
                    }

                    @Override
                    public void onComplete(Object ret) {

                        // The service result is cast to a String and stored as the photo's
                        // reference URI.
                        babyPhoto.setReferenceUri((String) ret);

                        ((BaseApplication) getApplication()).addBabyPhoto(babyPhoto);
                        populateDisplay();

                        TrackingHelper
                                .getInstance()
                                .trackOmnitureEvent("Photo Uploaded", this);
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // Rethrowing lets the catch blocks sort by type. A BcServiceException
                            // shows the message for its error code, and any other error shows the
                            // default upload-failed toast.
                            throw e;
                        }
                        // ok, dialog will appear and auth activity will be
                        // run
                        catch (BcServiceException ei) {
                            try {
                                OkDialog.newDialog(
                                        mContext,
                                        getString(ei.getErrorCode().getMessageId()),
                                        null).show();
                            } catch (Exception ed) {
                                ed.printStackTrace();
                            }
                        } catch (Exception e1) {
                            showErrorDialog(null);
                        }

                        try {
                            // After any error the temp, thumbnail and large files are all deleted.
                            mProcessPhoto.destroyAll();
                        } catch (Exception delE) {
                            delE.printStackTrace();
                        }
                    }
                };

                authorizedService.setContext(mContext);
                authorizedService.setService(uplPhotoSvc);
                authorizedService.setTaskDelegate(delegate);
                authorizedService.executeAsync();
            }

        }.execute();
    }



    abstract public void populateDisplay();

    /**
     * A null message falls back to the default text, and the photoUploadFailed hook runs after
     * every toast.
     */
    public void showErrorDialog(String message) {
        if (message == null) {
            message = "Your photo upload failed, please check your connection and try again later";
        }

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        photoUploadFailed();
    }

    /**
     * openFileOutput takes only the file's name and writes into the app's private files directory,
     * the same directory getFilesDir() gives ProcessPhoto. That is why the name alone is enough.
     * The JPEG quality is 90, and a failure to close is only logged.
     */
    private void saveContent(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream outputStream =
                openFileOutput(file.getName(), Context.MODE_PRIVATE);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e("BaseApplication", "Failed to close photo file: " + e.getMessage());
            }
        }
    }

    /*
     * Get Orientation of Image in Degrees.
     * 
     * @param file - absolute path to file
     * 
     * @returns int
     */

    public int getRotationInDegrees(String file) throws IOException {
        // Maps the EXIF rotate tags to 90, 180 or 270; any other value gives 0.
        int rotation = 0;

        ExifInterface ei = new ExifInterface(file);
        // When the tag is missing the default is normal, which gives 0 degrees. Flip
        // orientations also fall to 0.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            default:
                break;
        }
        return rotation;
    }


    /**
     * Holds the temp, thumbnail and large files of one photo, all under getFilesDir() and all
     * derived from one base name.
     */
    private class ProcessPhoto {
        /**
         * The millisecond timestamp is fixed when the first object is built and carried over from
         * saved state when the activity is recreated, and all three files share
         * it. For example, babyphoto_1700000000000.jpg gives tmpbabyphoto_… and thumb_babyphoto_….
         */
        private final String filename;
        private final File tempFile;
        private final File thumbFile;
        private final File largeFile;

        ProcessPhoto() {
            this(BABY_PHOTO_FILENAME + "_" + CalendarHelper.getNowMillis() + ".jpg");
        }

        ProcessPhoto(String filename) {
            this.filename = filename;
            // The "tmp" prefix gives the camera target, the "thumb_" prefix gives the thumbnail,
            // and the plain name is the large image.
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

        /**
         * The URI path is only the temp file's name, under the authority that PhotoFileProvider
         * returns for this context.
         */
        private Uri getTempUri() {
            // Use our own filePrivider API
            return Uri.parse("content://" + PhotoFileProvider.getAuthority(mContext) + "/"
                    + tempFile.getName());
        }

        /**
         * Removes all three files. cleanup alone removes just the temp file.
         */
        public void destroyAll() {
            cleanup();

            if (thumbFile.exists()) {
                thumbFile.delete();
            }

            if (largeFile.exists()) {
                largeFile.delete();
            }
        }

        public void cleanup() {
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

    }

    /**
     * Used in processPhoto to obtain AuthorizedService and UploadChildProfilePhoto.
     */
    abstract public Injector getInjector();

}
