// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no package registry
// serves. No tag service is reachable here, so a container is loaded from the default container
// resource the app passes in (a raw JSON object of key/value pairs).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    private static TagManager sInstance;

    private final Context mContext;

    private final DataLayer mDataLayer = new DataLayer();

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        // A new application context gives a new instance here; the library keeps one.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TagManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * Loads the container from the default container resource; the callback gets its holder on
     * the main thread.
     *
     * @param containerId        The container's id at the tag service.
     * @param defaultContainerResId The raw resource with the default container.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResId) {
        // Ignores the id and reads the default resource only; the library prefers a saved or fresh
        // container.
        final Container container = new Container(readJson(defaultContainerResId));
        final ContainerHolder holder = new ContainerHolder() {
            @Override
            public Container getContainer() {
                return container;
            }

            @Override
            public void refresh() {
            }
        };
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<ContainerHolder> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(holder);
                    }
                });
            }
        };
    }

    private JSONObject readJson(int resId) {
        InputStream in = mContext.getResources().openRawResource(resId);
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bad default container resource " + resId, e);
        }
    }
}
