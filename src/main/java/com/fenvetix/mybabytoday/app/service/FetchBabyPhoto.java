/*
 * Downloads a remote baby photo over HTTP, decodes it into a bitmap and stores two JPEG copies in
 * the app's private files directory: one whose longer side is at most 640 pixels, and a thumbnail
 * of at most 180 pixels made from that smaller copy. The returned BabyPhoto records the remote
 * address as its reference uri, plus file URIs for both copies. The photo address and a Context
 * must be set before execute is called, either through the two-argument constructor or through the
 * setters, because execute reads both.
 */
package com.fenvetix.mybabytoday.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.fenvetix.app.service.BcService;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.calendarapp.util.CalendarHelper;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.NotImplementedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchBabyPhoto implements BcService<BabyPhoto>
{
    private static final String LOGTAG = FetchBabyPhoto.class.getName();
    public static final String BABY_PHOTO_FILENAME = "babyphoto";

    private String mPhotoUri;
    private Context mCtxt;

    /**
     * Bounds in pixels on the longer side of the stored images, applied by shrinkContent. The
     * thumbnail bound is applied to the already shrunk large image, not to the original.
     */
    private int THUMB_ROUGH_SIZE = 180;
    private int LARGE_ROUGH_SIZE = 640;
    
    private final int BUFFER_EXTRA_LEN = 1024;

    public FetchBabyPhoto()
    {
    }

    public FetchBabyPhoto(String photoUri, Context ctxt)
    {
        mPhotoUri = photoUri;
        mCtxt = ctxt;
    }

    public void setPhotoUriToFetch(String photoUri)
    {
        mPhotoUri = photoUri;
    }

    public void setContext(Context ctxt)
    {
        mCtxt = ctxt;
    }

    // Returns a copy of the given input uri pointing at a large sized
    // version of the image.  The uri's we are passed point to the
    // small version of the thumbnail, but we want the big boy!
    public static String getCanonicalPhotoUri(String photoUri)
    {
        // A null input makes replaceAll throw inside the try, so the catch logs it and null is
        // returned. Every occurrence of "_sq" is replaced, not only the first.
        try
        {
            photoUri = photoUri.replaceAll("_sq", "_lg");
        }
        catch(Exception e)
        {
            // If anything goes wrong, just use the input uri
            Log.d(LOGTAG, "failed to canonicalize to large photo uri: " +
                    photoUri);
        }

        return photoUri;
    }

    @Override
    public BabyPhoto execute() throws Exception
    {
        BabyPhoto fetchedPhoto = null;
        HttpGet httpRequest = new HttpGet(mPhotoUri);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = HttpInstrumentation.
                execute(httpClient, httpRequest);

        // Any status other than 200 yields null rather than an exception, so callers must treat
        // null as meaning no photo.
        if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
        {
            fetchedPhoto = null;
        }
        else
        {
            fetchedPhoto = new BabyPhoto();
 
            Bitmap originalBmp = BitmapFactoryInstrumentation
                    .decodeStream(response.getEntity().getContent());
            fetchedPhoto.setReferenceUri(mPhotoUri);

            // Store the large photo
            File photoFile = new File(mCtxt.getFilesDir(), BABY_PHOTO_FILENAME +
                    CalendarHelper.getNowMillis() + ".jpg");            
            // The file name combines the fixed prefix with a value from
            // CalendarHelper.getNowMillis(). The thumbnail reuses that name behind a "thumb_"
            // prefix, so the two files pair up.
            Bitmap bm = shrinkContent(originalBmp, LARGE_ROUGH_SIZE);
            saveContent(bm, photoFile);
            fetchedPhoto.setUri(Uri.fromFile(photoFile).toString());

            // Store the thumbnail
            File thumbFile = new File(mCtxt.getFilesDir(), "thumb_" +
                    photoFile.getName());
            bm = shrinkContent(bm, THUMB_ROUGH_SIZE);
            saveContent(bm, thumbFile);
            fetchedPhoto.setThumbUri(Uri.fromFile(thumbFile).toString());

            bm.recycle();
        }

        return fetchedPhoto;
    }

    @Override
    public String getRawResponse()
    {
        throw new NotImplementedException();
    }

    private ByteBuffer readEntity(HttpEntity entity)
            throws IOException
    {
        BufferedInputStream inputStream = new BufferedInputStream(
                entity.getContent());
        int contentLen = (int) entity.getContentLength();
        byte[] buf = new byte[contentLen + BUFFER_EXTRA_LEN];
        int readPos = 0;
        int nread = 0;

        while (buf.length > readPos)
        {
            nread = inputStream.read(buf, readPos, buf.length - readPos);

            if (nread < 0)
            {
                break;
            }

            readPos += nread;
        }

        return ByteBuffer.wrap(buf, 0, readPos);
    }

    private void saveContent(Bitmap bm, File f)
            throws FileNotFoundException
    {
        // openFileOutput writes into the same getFilesDir() directory that execute used to build
        // f. Only the name is needed, and the URI built from f points at the written file. The
        // stream is closed in finally even if compress throws, and a failed close is only logged.
        FileOutputStream fos = mCtxt.openFileOutput(f.getName(),
                Context.MODE_PRIVATE);
        try
        {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                Log.d(LOGTAG, "failed to close photo file: " + f.getName());
            }
        }
    }

    private Bitmap shrinkContent(Bitmap orig, int maxsize)
            throws IOException
    {
        int h = orig.getHeight();
        int w = orig.getWidth();
        // Aspect ratio is kept by scaling the longer side down to maxsize. A 1280x960 image with
        // maxsize 640 has ratio 1.333 and becomes 640x480. A 480x960 image with maxsize 180 takes
        // the else branch and becomes 90x180. Square images also take the else branch, and images
        // already within maxsize keep their size.
        double ratio = (double)w / h;
        
        if (w > h)
        {
            if (w > maxsize)
            {
                w = maxsize;
                h = (int)((1 / ratio) * maxsize);
            }
        }
        else if (h > maxsize)
        {
            h = maxsize;
            w = (int)(ratio * maxsize);
        }
        
        return Bitmap.createScaledBitmap(orig, w, h, true);
    }
}
