/*
 * Downloads the ad contents for each entry of adUrlMap on a background thread and stores them by
 * key. The contents are then handed to the listener one entry at a time on the UI thread.
 * onPreExecute cancels the task when there are no ads or no network. A cancelled task returns at
 * once from doInBackground, and AsyncTask then skips onPostExecute.
 */
package com.fenvetix.calendarapp.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdCollector extends AsyncTask<Void, Void, Boolean> {

    public interface AdListener {
        void onAdReady(Map.Entry<String,String> ad);
    }

    String userAgent;
    Map<String,String> adUrlMap, adContentsMap;
    AdListener callback;
    Context context;
    private Locale enUSLocale = new Locale("en", "US");

    public AdCollector(Context context, Map<String, String> adUrlMap, AdListener callback,
                       String userAgent) {
        this.context = context;
        this.adUrlMap = adUrlMap;
        this.adContentsMap = new HashMap<String,String>(4);
        this.callback = callback;
        this.userAgent = userAgent;
    }

    protected void onPreExecute() {

        if (adUrlMap == null || adUrlMap.isEmpty()) {
            Log.v("CalendarApp", "no ads");
            this.cancel(true);
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.v("CalendarApp", "networking off");
            this.cancel(true);
        }
    }
    protected Boolean doInBackground(Void... args) {

        if (this.isCancelled()) return false;
        if (adUrlMap == null) return false;

        boolean didDownload = false;
        String timestamp = Long.toString(System.currentTimeMillis());

        String suffix = "&dw=1";

        for(Map.Entry<String,String> ad: adUrlMap.entrySet()) {

            String contents;

            // Outside the en_US default locale the current time in milliseconds and "&dw=1" are
            // appended with no separator, so a URL ending in "t=" becomes
            // "...t=1700000000000&dw=1"; every ad in one run gets the same timestamp.
            if (Locale.getDefault().equals(enUSLocale)) {
                contents = downloadAd(ad.getValue());
            } else {
                contents = downloadAd(ad.getValue() + timestamp + suffix);
            }


            // clean up text a bit
            contents = contents.replaceAll("\n", "").replaceAll("\r", "");
            // update ad status
            if (contents.length() > 0) didDownload = true;
            // A failed download gives "" and is still stored, so the listener also receives empty
            // contents; didDownload is true as soon as any ad has text.
            adContentsMap.put(ad.getKey(), contents);
        }

        return didDownload;
    }

    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread, calling the listener once per stored ad in the HashMap's
        // iteration order, which is not the order of adUrlMap.
        for(Map.Entry<String,String> ad: adContentsMap.entrySet())
        {
            callback.onAdReady(ad);
        }
    }

    public String downloadAd(String url) {
        try {
            URL aURL = new URL(url);

            final URLConnection conn = aURL.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            conn.connect();

            final InputStream is = conn.getInputStream();
            final ByteArrayOutputStream into = new ByteArrayOutputStream();

            final byte[] buf = new byte[4096];
            // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; 0 < (n = is.read(buf));)
                into.write(buf, 0, n);
            into.close();

            // The bytes are always decoded as UTF-8, whatever charset the server declares.
            return new String(into.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // Any failure, from a malformed URL to a read error, is logged and turned into an
            // empty string instead of being thrown.
            Log.w("CalendarApp", e.getMessage() == null ? e.toString() : e.getMessage());
            return "";
        }
    }
}
