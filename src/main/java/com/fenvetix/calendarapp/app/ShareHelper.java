/*
 * Shares text or an image, either by posting to Facebook through its SDK or through the system
 * share chooser. shareText and shareImage show a two-item dialog unless the activity is finishing.
 * The Facebook path loads any stored token from BaseDatastore, authorizes if the session is
 * invalid (persisting the new token), asks for optional extra text, then posts on a background
 * task to the feed or photos endpoint. The other path sends an ACTION_SEND chooser, turning an
 * image path into a content URI under PhotoFileProvider's authority. The Facebook client is static
 * and shared by all instances.
 */
package com.fenvetix.calendarapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.model.FaceBookData;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * shares text or images using facebook or other sharing options
 */
public class ShareHelper {

	/**
	 * Host activity used for strings, dialogs and launching intents; every flow depends on it.
	 */
	Activity mActivity;
	private BaseDatastore mBaseDatastore;
	/**
	 * Static, so all ShareHelper instances share one client and its session; the constructor
	 * creates it only the first time, when it is still null.
	 */
	static Facebook mFacebook;

	public ShareHelper(BaseDatastore baseDatastore, Activity activity) {
		mBaseDatastore = baseDatastore;
		mActivity = activity;
		if (mFacebook == null) {
			mFacebook = new Facebook(mActivity.getString(R.string.facebook_app_id));
		}
	}

	/**
	 * generic interface for sharing unformated text
	 * 
	 * @param shareTitle
	 *            title of the shared text
	 * @param shareContent
	 *            the text to share
	 */
	public void shareText(String shareTitle, String shareContent) {
		// A dialog cannot be shown for a finishing activity, so the share request is dropped
		// silently.
		if (!mActivity.isFinishing()) {
			showShareDialog(shareTitle, shareContent, false);
		}
	}

	/**
	 * generic interface for sharing image
	 * 
	 * @param uri
	 *            the uri of the shared image
	 */
	public void shareImage(String uri) {
		if (!mActivity.isFinishing()) {
			// Images pass an empty title and carry the image uri in the content slot, with isImage
			// set to true.
			showShareDialog("", uri, true);
		}
	}
	
	// Pops a dialog asking user to choosing to either post to Facebook or use the more generic
	// Android Share dialog
	private void showShareDialog(final String shareTitle, final String shareContent, final boolean isImage) {
		// Item order matters: onClick treats index 0 as Facebook and any other index as the
		// generic chooser.
		final CharSequence[] items = { 
				mActivity.getString(R.string.share_facebook), 
				mActivity.getString(R.string.share_other) };

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.share_using));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(item == 0) {
		        	// Facebook
		        	dialog.dismiss();
		        	// Restoring the stored token and expiry first lets isSessionValid accept an
		        	// earlier login without authorizing again.
		        	FaceBookData faceBookData = mBaseDatastore.getFaceBookData();
		        	if (faceBookData != null) {
		        		mFacebook.setAccessToken(faceBookData.getAccessToken());
		        		mFacebook.setAccessExpires(faceBookData.getTokenExpiration());
		        	}
		        		
		        	if (!mFacebook.isSessionValid()) {
		        		Log.d("CalendarApp", "Facebook session was invalid, authorizing.");
		        		// On completion the fresh token and expiry are saved and the share
		        		// continues; cancel and both error callbacks only log, so the share simply
		        		// ends there.
		        		mFacebook.authorize(mActivity, new String[] { "user_status", "publish_stream" }, -1, 
		        				new Facebook.DialogListener() {
									@Override
									public void onComplete(Bundle values) { 
										Log.d("CalendarApp", "Facebook authorize onComplete() called");
										FaceBookData freshFaceBookData = new FaceBookData();
										freshFaceBookData.setAccessToken(mFacebook.getAccessToken());
										freshFaceBookData.setTokenExpiration(mFacebook.getAccessExpires());
										ShareHelper.this.mBaseDatastore.persistFaceBookData(freshFaceBookData);
										Log.d("CalendarApp", "Committed authorization data");
										doAskForAdditionalText(shareTitle, shareContent, isImage);
									}

									@Override public void onCancel() { Log.d("CalendarApp", "Facebook authorize onCancel() called"); }

									@Override
									public void onError(DialogError e) { 
										Log.d("CalendarApp", "Facebook authorize onError() called");
									}

									@Override
									public void onFacebookError(FacebookError e) { 
										Log.d("CalendarApp", "Facebook authorize onFacebookError() called");
									}
		        				});
		        	} else {
		        		doAskForAdditionalText(shareTitle, shareContent, isImage);
		        	}
		        	
		        } else {
		        	// generic share intent
		        	dialog.dismiss();
		        	
		        	Intent intent = new Intent();
		    		intent.setAction(Intent.ACTION_SEND);
		    		
		    		if(isImage) {
		    			intent.setType("image/*");
		    			// The read grant lets the receiving app open the content URI built below.
		    			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                Uri shareUri = Uri.parse(shareContent);
		                // convert file:// to content:// to allow sharing outside the app
		                Uri shareContentUri = Uri.parse("content://" + PhotoFileProvider.getAuthority(mActivity)  
		                     + "/" + shareUri.getLastPathSegment());
		                intent.putExtra(Intent.EXTRA_STREAM, shareContentUri);
					} else {
		    			intent.setType("text/plain");
		    			intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
			    		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			    		// Text shares get a newline and a space and then the app website string
			    		// appended to the content.
			    		intent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n " + 
		                mActivity.getString(R.string.app_website));
					}
		    		// createChooser makes the picker appear each time instead of going straight to
		    		// a default app.
		    		mActivity.startActivity(Intent.createChooser(intent, 
		    				mActivity.getString(R.string.share_using)));
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Asks the user if they want to add additional text (as part of their Facebook post).
	private void doAskForAdditionalText(final String shareTitle, final String shareContent, final boolean isImage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(mActivity.getString(R.string.fb_share_addl_text_title));
		alert.setMessage(mActivity.getString(R.string.fb_share_addl_text_message));
 
		// The listeners below read this EditText when a button is pressed.
		final EditText input = new EditText(mActivity);
		alert.setView(input);
 
		alert.setPositiveButton(mActivity.getString(R.string.fb_share_addl_text_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String additionalMessage = input.getText().toString();
		  if(isImage) {
			  ShareHelper.this.postImageToFacebook(additionalMessage, shareContent);
		  } else {
			  // Html.fromHtml strips markup; for example extra text "Hi", title "Week 5" and
			  // content "<b>Tip</b>" post "Hi\n\nWeek 5 - Tip".
			  String formattedContent = additionalMessage + "\n\n" + shareTitle + " - " + Html.fromHtml(shareContent);
			  ShareHelper.this.postTextToFacebook(formattedContent);
		  }
		 }
		});
 
		alert.setNegativeButton(mActivity.getString(R.string.fb_share_addl_text_no_thanks),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Canceled.
				if(isImage) {
					// Declining posts images with an empty message and text without the extra text
					// and blank lines.
					ShareHelper.this.postImageToFacebook("", shareContent);
				} else {
					String formattedContent = shareTitle + " - " + Html.fromHtml(shareContent);
				    ShareHelper.this.postTextToFacebook(formattedContent);
				}
			}
		});
 
		alert.show();
	}
	
	/**
	 * The Graph request runs in doInBackground; IO failures there are only printed, and the outer
	 * catch covers only building and starting the task.
	 */
	private void postTextToFacebook(String formattedContent) {
		try {
			Bundle parameters = new Bundle();
			parameters.putString("message", formattedContent); 
			parameters.putString("link", mActivity.getString(R.string.app_website));
			 
			AsyncTask<Bundle, Void, String> task = new AsyncTask<Bundle, Void, String>() {

					@Override
					protected String doInBackground(Bundle... args) {
 
						try {
							// args[0] is the parameters Bundle passed to execute below.
							return ShareHelper.mFacebook.request("me/feed", args[0], "POST");
						} catch (MalformedURLException e) { e.printStackTrace(); } 
						  catch (IOException e) { e.printStackTrace(); }
						return null;
					}
					
			};
			
			task.execute(parameters);
		} catch (Exception e) {
			Toast.makeText(mActivity, "error posting to facebook", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The whole image is read into memory with readBytes before the task starts; a bad uri or read
	 * failure lands in the catch and shows the toast.
	 */
	private void postImageToFacebook(String message, String uri) {
		try {
			Bundle parameters = new Bundle();
			parameters.putString("message", message);
			URL url = new URL(uri);
			byte[] bytes = readBytes(url.openStream());
			parameters.putByteArray("picture", bytes);
			parameters.putString("link", mActivity.getString(R.string.app_website));
			
			AsyncTask<Bundle, Void, String> task = new AsyncTask<Bundle, Void, String>() {

					@Override
					protected String doInBackground(Bundle... args) {
						try {
							return ShareHelper.mFacebook.request("me/photos", args[0], "POST");
						} catch (MalformedURLException e) { e.printStackTrace(); } 
						  catch (IOException e) { e.printStackTrace(); }
						return null;
					}
				};
				
			task.execute(parameters);
		} catch (Exception e) {
			Toast.makeText(mActivity, "error posting to facebook", Toast.LENGTH_SHORT).show();
		}
	}
 
	/**
	 * see {@link Facebook#authorizeCallback(int, int, Intent)}
	 */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    	// Forwards activity results to the shared Facebook client.
    	mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
	
	/**
	 * read bytes from inputStream into buffer
	 * 
	 * @param inputStream
	 *            the inputStream to read from
	 * @return byte [] returns read bytes, empty if nothing is read
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		// Reads in 1024-byte chunks until read returns -1, writing only len bytes each time; for
		// example 2500 bytes arrive as 1024, 1024 and 452, and an empty stream yields an empty
		// array.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}
}
