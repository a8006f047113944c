/*
 * Network helpers: a connectivity check, a blocking HTTP GET that returns the response body as a
 * stream, a drawable loader built on that GET, and a non-cancelable alert dialog for lost
 * connectivity.
 */
package com.fenvetix.calendarapp.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtil {

	/**
	 * True only when an active network exists and is both available and connected; with no active
	 * network the info is null and the result is false.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected();
	}

	/**
	 * Returns null when the URL is malformed or the request fails, so callers must handle a
	 * missing image.
	 */
	public static Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		try {

			InputStream is = fetch(urlString);
			drawable = Drawable.createFromStream(is, "src");

		} catch (MalformedURLException e) {
			Log.e("BaseApplication",
					"NetworkUtil.fetchDrawable malformed url: " + urlString, e);
		} catch (IOException e) {
			Log.e("BaseApplication", "NetworkUtil.fetchDrawable IO error.", e);
		}
		return drawable;

	}
    /**
     * Runs the request on the calling thread. An IllegalArgumentException from a bad URL string is
     * rethrown as MalformedURLException with the original as its cause, so callers handle only the
     * two declared exceptions; the caller owns the returned body stream.
     */
    public static InputStream fetch(String urlString) throws MalformedURLException, IOException {
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	HttpGet request;
    	try {
    		request = new HttpGet(urlString);
    	} catch (IllegalArgumentException e) {
    		MalformedURLException malformed = new MalformedURLException(e.getMessage());
    		malformed.initCause(e);
    		throw malformed;
    	}
    	HttpResponse response = HttpInstrumentation.execute(httpClient, request);

    	return response.getEntity().getContent();

    }

    /**
     * Uses a listener that only dismisses the dialog.
     */
    public static void showNoConnectivityDialog( final String title, final  String message,
                                                 final String buttonText, final Context context){


        showNoConnectivityDialog(title, message,buttonText, context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showNoConnectivityDialog( final String title, final  String message,
                                                 final String buttonText, final Context context, DialogInterface.OnClickListener clickListener){

        // setCancelable(false) blocks dismissal by the back button or an outside touch, so only
        // the button closes it; the context must be able to host a dialog, such as an Activity.
        AlertDialog noNetworkDialog = (new AlertDialog.Builder(context))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, clickListener)
                .show();
    }

}
