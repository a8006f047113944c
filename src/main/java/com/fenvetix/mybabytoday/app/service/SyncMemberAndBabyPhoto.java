/*
 * Syncs the member through SyncMember for a given child and, when that child's image is not yet
 * stored locally, downloads it, returning both together. execute hands the child to SyncMember and
 * looks the child up again in the returned member. It then compares the child's image address with
 * the stored baby photos and only after that runs FetchBabyPhoto with the large-image address.
 * setChild and setContext must be called first, because execute reads both. The nested delegates
 * react to the run: onComplete saves the results in the app and performs a one-time migration of
 * stored photos into square JPEGs and PhotoTable rows, while the pre-sync variant also blocks and
 * records authentication denials.
 */
package com.fenvetix.mybabytoday.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.OkDialog;
import com.fenvetix.app.model.Child;
import com.fenvetix.app.model.Member;
import com.fenvetix.app.service.BcService;
import com.fenvetix.app.service.SyncMember;
import com.fenvetix.app.service.exception.BcServiceErrorCode;
import com.fenvetix.app.service.exception.BcServiceException;
import com.fenvetix.app.service.exception.BcServiceExceptionBase;
import com.fenvetix.app.service.exception.BcServiceExceptionSet;
import com.fenvetix.app.service.util.AsyncServiceExecutor;
import com.fenvetix.app.utils.FileUtils;
import com.fenvetix.app.utils.ImageUtils;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyApp;
import com.fenvetix.mybabytoday.app.BabyDatastore;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SyncMemberAndBabyPhoto implements
        BcService<SyncMemberAndBabyPhoto.MemberAndBabyPhoto>
{
    private SyncMember mSyncMemberSvc;
    private FetchBabyPhoto mFetchBabyPhotoSvc;
    private Child mChild;
    private Context mCtxt;

    /**
     * Result pair. babyPhoto stays null when the image was already stored, when the image address
     * was empty, or when the download returned null.
     */
    public static class MemberAndBabyPhoto
    {
        public Member member;
        public BabyPhoto babyPhoto;
    }

    @Inject
    public SyncMemberAndBabyPhoto(SyncMember syncMemberSvc,
            FetchBabyPhoto fetchBabyPhotoSvc)
    {
        mSyncMemberSvc = syncMemberSvc;
        mFetchBabyPhotoSvc = fetchBabyPhotoSvc;
    }

    public void setChild(Child child)
    {
        mChild = child;
    }

    public void setContext(Context ctxt)
    {
        mCtxt = ctxt;
    }

    @Override
    public MemberAndBabyPhoto execute() throws Exception
    {
        MemberAndBabyPhoto ret = null;
        
        mSyncMemberSvc.setChild(mChild);

        Member m = mSyncMemberSvc.execute();

        // A null member from SyncMember makes the whole result null, and no photo lookup or
        // download happens.
        if (null == m)
        {
            ret = null;
        }
        else
        {
        
            ret = new MemberAndBabyPhoto();
            ret.member = m;

            // The child is looked up by uid in the returned member, so the image address comes
            // from the synced data rather than from the object passed to setChild.
            Child newChild = m.getChild(mChild.getUid());
            List<BabyPhoto> photos = BabyDatastore.getInstance(mCtxt)
                    .getBabyPhotos(true);

            if (!hasPhoto(photos, newChild.getImageURL()))
            {
                mFetchBabyPhotoSvc.setContext(mCtxt);
                // FetchBabyPhoto records the address it was given as the reference uri. Passing
                // the canonical address here lets hasPhoto, which also canonicalizes, match this
                // photo on later syncs.
                mFetchBabyPhotoSvc.setPhotoUriToFetch(FetchBabyPhoto.getCanonicalPhotoUri(newChild.getImageURL()));
                ret.babyPhoto = mFetchBabyPhotoSvc.execute();
            }
        }

        return ret;
    }

    /**
     * refUri must not be null, since length() is called on it. With a non-empty address and a null
     * or empty photo list the result is false, so the photo gets fetched. Otherwise the result is
     * true only when some stored photo's reference uri equals the canonical address.
     */
    private boolean hasPhoto(List<BabyPhoto> photos, String refUri)
    {
        // An empty uri counts as already present, so nothing gets fetched
        boolean isMatch = true;

        // Stored photos reference the large version of the remote
        // photo, so compare against the canonical uri
        if (refUri.length() > 0)
        {
            refUri = FetchBabyPhoto.getCanonicalPhotoUri(refUri);
            if (null != refUri)
            {
                isMatch = false;
                if (null != photos && 0 != photos.size())
                {
                    for (BabyPhoto p : photos)
                    {
                        if (null != p.getReferenceUri() &&
                                p.getReferenceUri().equals(refUri))
                        {
                            isMatch = true;
                            break;
                        }
                    }
                }
            }
        }

        return isMatch;
    }

    @Override
    public String getRawResponse()
    {
        return "";
    }
    
    public static class SyncMemberTaskDelegate
    implements AsyncServiceExecutor.ServiceTaskDelegate
    {
        private static final String LOGTAG =
                SyncMemberTaskDelegate.class.getName();
        
        protected final BabyApp app;
        protected final Context context;

        /**
         * syncPhoto decides whether onComplete hands a fetched photo to the app. showDialogOnError
         * decides whether onError shows an OkDialog, which needs a non-null context.
         */
        private boolean showDialogOnError = false;
        private boolean syncPhoto = true;
        
        public SyncMemberTaskDelegate(BabyApp app, Context context) {
            this.app = app;
            this.context = context;
        }
        
        public SyncMemberTaskDelegate(BabyApp app) {
            this(app, null);
        }
        
        /**
         * Enabling dialogs throws at once when the delegate was built without a context, so the
         * problem surfaces here rather than later inside onError.
         */
        public void showDialogOnError(boolean showDialog) {
            if (showDialog && context == null) {
                throw new RuntimeException("cannot show dialog without a proper context");
            }
            
            showDialogOnError = showDialog;
        }
        
        private void maybeMigratePhotos()
                throws IOException
        {
            BabyDatastore ds = BabyDatastore.getInstance(context);

            // The migrated flag is set even when there was no member or no photos, so the
            // migration runs at most once. A photo that throws an IOException is skipped, and the
            // remaining photos are still migrated.
            if(!ds.getBabyPhotosMigrated())
            {
            List<BabyPhoto> photos = ds.getBabyPhotos();
            Member m = ds.getMember();

            if (null != m && null != photos && !photos.isEmpty())
            {
                for (BabyPhoto p : photos)
                {
                    try
                    {
                        migrateBabyPhoto(p);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            ds.setBabyPhotosMigrated(true);
            }
        }

        private void migrateBabyPhoto(BabyPhoto p)
                throws IOException
        {
            // Each photo goes through the same fixed temporary file in the files directory, so
            // migrations must run one at a time. cropTempMemory replaces that file with its square
            // crop before saveMemory reads it.
            File tempMemory = new File(context.getFilesDir(),
                    "temporary_memory_photo.jpg");
            FileUtils.copy(context, Uri.parse(p.getUri()), tempMemory);
            cropTempMemory(tempMemory);

            // Copy the memory to permanent local storage
            saveMemory(tempMemory, p);

            // Delete the temporary file
            tempMemory.delete();
        }
        
        private void cropTempMemory(File tempMemory)
                throws IOException{
            // Force gc to try to reclaim some memory
            System.gc();
            
            // Get image rotation
            int rot = ImageUtils.getRotationInDegrees(tempMemory.getAbsolutePath());
            
            // Get image width and height
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            BitmapFactory.Options decodeRegionOptions = new BitmapFactory.Options();
            decodeRegionOptions.inSampleSize = 1;
            // inJustDecodeBounds makes the decode fill only outWidth and outHeight, without
            // allocating pixels. The sampling loop and the crop rectangle below rely on these
            // values.
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeFile(tempMemory.getAbsolutePath(),
                    bitmapFactoryOptions);

            // Attempt to scale the photo down to save memory
            while (Math.min(bitmapFactoryOptions.outHeight, bitmapFactoryOptions.outWidth)
                    / decodeRegionOptions.inSampleSize > 1920){
                // inSampleSize doubles until the shorter side divided by it is at most 1920. A
                // 4000x3000 image gives 3000 at 1, then 1500 at 2, so the region decodes at half
                // size.
                decodeRegionOptions.inSampleSize *= 2;
            }

            int startX = 0, startY = 0, endX = bitmapFactoryOptions.outWidth, endY = bitmapFactoryOptions.outHeight;
            // Center square crop: excess is half the difference between the sides, trimmed from
            // both ends of the longer side. For 4000x3000, excess is 500 and the region spans x
            // from 500 to 3500, giving 3000x3000. An odd difference such as 4001x3000 leaves one
            // extra column because of integer division.
            int excess = Math.abs(bitmapFactoryOptions.outWidth - bitmapFactoryOptions.outHeight) / 2;
            if(bitmapFactoryOptions.outWidth > bitmapFactoryOptions.outHeight) {
                startX += excess;
                endX -= excess;
            }
            else {
                startY += excess;
                endY -= excess;
            }

            // Decode our image region
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(tempMemory.getAbsolutePath(), false);
            Bitmap sqBitmap = decoder.decodeRegion(new Rect(startX, startY, endX, endY), decodeRegionOptions);
            // Scaling and rotation happen after the crop, so the rotation read from the file
            // earlier is applied to the already square bitmap.
            sqBitmap = ImageUtils.scaleMin(sqBitmap, 960, true);
            sqBitmap = ImageUtils.rotateIfNecessary(sqBitmap, rot, true);

            // Replace original image with sq image
            if (tempMemory.exists()) {
                tempMemory.delete();
            }

            // The original file is deleted first, and openFileOutput writes the crop under the
            // same name in the files directory, which is where tempMemory lives. Later steps
            // therefore read the square version.
            sqBitmap.compress(Bitmap.CompressFormat.JPEG, 100, context.openFileOutput(tempMemory.getName(), Context.MODE_PRIVATE));
            sqBitmap.recycle();
            System.gc();
        }

        private void saveMemory(File tempMemory, BabyPhoto inputBabyPhoto)
                throws FileNotFoundException
        {
            // Needs a stored member with a baby. Nothing happens when the temporary file is
            // missing.
            if (tempMemory != null && tempMemory.exists())
            {
                BaseDatastore bds = BaseDatastore.getInstance(context);
                Member m = bds.getMember();
                long memberId = m.getUid();
                long babyId = m.getBaby().getUid();
                String baby_name = m.getBaby().getName().replace(" ", "_").trim();
                // Milestone ids sit one above the stored month: id 1 becomes month 0, and an id of
                // 0 or below is clamped to 0.
                int milestone = inputBabyPhoto.getMilestoneId().intValue() - 1;
                if(milestone < 0)
                {
                    milestone = 0;
                }

                // Copy the original file to the data directory
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inMutable = true;
                Bitmap photo = BitmapFactoryInstrumentation.decodeFile(tempMemory.getAbsolutePath(), opt);
                // System.nanoTime() gives a distinct name per call. The thumbnail shares that name
                // behind "thumb_", so the PhotoTable row can point at both files.
                String filename = "baby_photo_" + System.nanoTime() + ".jpg";
                File photoPath = new File(context.getFilesDir(), filename);
                File thumbPath = new File(context.getFilesDir(), "thumb_" + filename);
                
                photo.compress(Bitmap.CompressFormat.JPEG, 100,
                    context.openFileOutput(photoPath.getName(),
                        Context.MODE_PRIVATE));
                
                Bitmap thumb = ImageUtils.scaleMin(photo, 200, false);
                thumb.compress(Bitmap.CompressFormat.JPEG, 100,
                        context.openFileOutput(
                                thumbPath.getName(), Context.MODE_PRIVATE));

                // A public copy goes into a Memories folder under the shared Pictures directory
                // when that folder exists or can be created. It is named like
                // Baby_One_Memory_Month_2-<index>.jpg, with the index taken from BabyDatastore for
                // that month. When the folder cannot be made, this copy is skipped, but the
                // private files and the PhotoTable row are still written.
                File sdCardDirectory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getPath() + "/Memories");
                boolean success = true;
                if (!sdCardDirectory.exists()) {
                    success = sdCardDirectory.mkdir();
                }
                if(success)
                {
                    File newMemory = new File(sdCardDirectory.getAbsolutePath(),
                                              baby_name + "_Memory_Month_" +
                                              milestone + "-" + BabyDatastore.getInstance(context).
                                              getNextMemoryIndex(milestone) + ".jpg");

                    photo.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(newMemory.getAbsolutePath()));
                }

                photo.recycle();

                // The row stores the member and baby ids, the month, an empty string, the absolute
                // paths of both private files and the current time.
                PhotoTable babyphoto = new PhotoTable(memberId, babyId, milestone, "", photoPath.getAbsolutePath(),
                                                       thumbPath.getAbsolutePath(), System.currentTimeMillis());

                babyphoto.insert();
            }
        }

        @Override
        public void onStart() throws BcServiceException {
            // A child marked deleted, which onError does on a MISSING_CHILD error, stops every
            // later sync before it starts.
            if (app.getChildIsDeleted()) {
                Log.d(LOGTAG, "child is deleted, not syncing");
                throw new BcServiceException(BcServiceErrorCode.MISSING_CHILD);
            }

            Log.d(LOGTAG, "started member sync");
        }
        
        @Override
        public void onComplete(Object result) {
            // Member and photo are stored independently, so a photo without a member is still
            // added when syncPhoto is set.
            if (result != null) {
                if(result instanceof MemberAndBabyPhoto){
                    Log.d(LOGTAG, "saving member after sync");

                    // Store the member and baby photo we got back
                    MemberAndBabyPhoto memberAndPhoto = (MemberAndBabyPhoto) result;

                    if(null != memberAndPhoto.member){
                        app.setMember(memberAndPhoto.member);
                    }

                    if(null != memberAndPhoto.babyPhoto && syncPhoto){
                        app.addBabyPhoto(memberAndPhoto.babyPhoto);
                    }
                }else{
                    Log.d(LOGTAG, "returned object not instance of member, what happened?!");
                }
            } else {
                Log.d(LOGTAG, "member sync returned null, assuming sync not necessary");
            }

            // The migration runs after every completion, including a null result, but does real
            // work only until the migrated flag is set.
            try {
                maybeMigratePhotos();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception e) {
            try {
                // The exception is rethrown only to dispatch on its type. A service exception
                // (single or set) takes the first branch and anything else takes the second.
                throw e;
            }
            catch (BcServiceExceptionBase s) {
                if (s.getErrorCode().equals(BcServiceErrorCode.MISSING_CHILD) &&
                        !app.getChildIsDeleted())
                {
                    app.setChildIsDeleted();
                }

                if (showDialogOnError) {
                    try {
                        // Dialog failures are caught and logged, so showing an error can never
                        // throw out of onError.
                        OkDialog.newDialog(context, app.getString(s.getErrorCode().getMessageId()), null).show();
                    } catch (Exception dialogException) {
                        Log.e(LOGTAG, "Failed to show error dialog: " + dialogException.getMessage());
                    }
                }
            } catch (Exception e1) {
                // Only the first stack frame is logged, giving the file and line where the
                // exception was thrown.
                Log.d(LOGTAG, "Failed to edit baby details, sync failed: " + e.getMessage() + ", file: " + e.getStackTrace()[0].getFileName() + ", line: " + e.getStackTrace()[0].getLineNumber());

                if (showDialogOnError) {
                    try {
                        OkDialog.newDialog(context, app.getString(R.string.unable_to_edit_baby_details), null).show();
                    } catch (Exception dialogException) {
                        Log.e(LOGTAG, "Failed to show error dialog: " + dialogException.getMessage());
                    }
                }
            }
            
            // Reached on every path, since both branches catch their own failures and nothing is
            // rethrown.
            Log.d(LOGTAG, "member sync failed, ignoring for now.");
        }
    }
    
    /**
     * Adds an authentication guard around the base delegate. onStart refuses to run while the
     * stored auth-error flag is set, and onError sets that flag for AUTH_DENIED errors.
     */
    public static class PreSyncMemberTaskDelegate extends SyncMemberTaskDelegate {
        private static final String LOGTAG =
                PreSyncMemberTaskDelegate.class.getName();
        
        private final Context mCtxt;
        
        public PreSyncMemberTaskDelegate(BabyApp app, Context context) {
            super(app, context);
            mCtxt = context;
        }
        
        @Override
        public void onStart() throws BcServiceException {
            BaseDatastore bds = BaseDatastore.getInstance(mCtxt);
            // The auth check runs before the deleted-child check in super.onStart(), so an
            // auth-error state wins when both apply.
            if(bds.userIsInAuthErrorState()) {
                throw new BcServiceException(BcServiceErrorCode.AUTH_DENIED);
            }
            
            super.onStart();
        }
        
        @Override
        public void onError(Exception e) {
            // An AUTH_DENIED error, whether a single exception or inside a set, only records the
            // auth-error state, which makes the next onStart throw. The base handling, including
            // its dialog and deleted-child marking, is skipped for it.
            if(e instanceof BcServiceException &&
                ((BcServiceException)e).hasErrorCode(BcServiceErrorCode.AUTH_DENIED)) {
                Log.d(LOGTAG, "failed to presync, auth denied");
                BaseDatastore ds = BaseDatastore.getInstance(mCtxt);
                ds.setUserIsInAuthErrorState(true);
            } else if(e instanceof BcServiceExceptionSet &&
                ((BcServiceExceptionSet)e).hasErrorCode(BcServiceErrorCode.AUTH_DENIED)) {
                Log.d(LOGTAG, "failed to presync, auth denied");
                BaseDatastore ds = BaseDatastore.getInstance(mCtxt);
                ds.setUserIsInAuthErrorState(true);
            } else {
                super.onError(e);
            }
        }
    }
}
