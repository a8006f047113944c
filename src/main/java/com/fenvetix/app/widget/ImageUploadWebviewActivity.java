/*
 * Lets the user pick a photo from the camera or the gallery, scales it down and rotates it, then
 * uploads it through the layout's web view as a multipart request using the receipt from the
 * starting intent, and finishes with a result. Control runs onResume, showPhotoDialog, the camera
 * or gallery activity, onActivityResult, then processAndUploadPhoto, whose background task
 * prepares the helper's temporary file before MultipartWebUpload sends it. The result is RESULT_OK
 * with the server response, RESULT_CANCELED, or RESULT_FAILED with an optional message. Upload
 * outcomes are reported to TrackingHelper. The nested ReceiptWebviewJsBridge lets page script
 * report receipt progress to a handler.
 */
package com.fenvetix.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.utils.CommunityPhotoPathHelper;
import com.fenvetix.app.utils.FileUtils;
import com.fenvetix.app.utils.ImageHelper;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.TrackingHelper;
import com.loopj.android.http.RequestParams;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Instrumented
public class ImageUploadWebviewActivity extends Activity implements TraceFieldInterface
{
	public static final String						EXTRA_RECEIPT		= "extra_receipt";
	public static final String						EXTRA_UPL_RESP		= "upload_response";
	/**
	 * Key for the readable failure message carried on a RESULT_FAILED intent.
	 */
	public static final String						FAILURE_MESSAGE_EXTRA	= "com.fenvetix.app.widget.ImageUploadWebviewActivity.FAILURE_MESSAGE_EXTRA";

	/**
	 * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int							RESULT_FAILED		= 500;
	private static final String						JS_INTERFACE_NAME	= "PhotoUpload";
	private static final String						IMAGE_FORM_KEY		= "imgfile";
	ImageUploadReceipt								mReceipt;
	/**
	 * Used as both the width and height bound given to ImageHelper.findLargestPowerOfTwoFactor
	 * when choosing the decode sample size.
	 */
	int												LARGE_ROUGH_SIZE	= 1024;

	/**
	 * Request codes that let onActivityResult tell camera results from gallery results.
	 */
	private static int								FROM_CAMERA			= 1;
	private static int								FROM_LIBRARY		= 2;

	private CommunityPhotoPathHelper				mPhotoPathHelper;
	/**
	 * onResume runs again on return from the camera or gallery; clearing this flag keeps the
	 * chooser from reopening.
	 */
	private boolean									shouldShowDialog	= true;

	// Required by the instrumentation interface; no trace is kept here.
	public void _nr_setTrace(Trace trace)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Holds the web view whose user agent and cookies the upload uses.
		setContentView(R.layout.image_upload_webview);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (shouldShowDialog)
		{
			// With no receipt in the intent, the flag stays set and each later resume checks
			// again.
			mReceipt = (ImageUploadReceipt) getIntent().getSerializableExtra(EXTRA_RECEIPT);
			if (mReceipt != null)
			{
				shouldShowDialog = false;
				showPhotoDialog();
			}
		}
	}

	boolean deviceHasCamera()
	{
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	protected void showPhotoDialog()
	{

		String[] addPhoto = null;

		// The list has two items only when there is a camera, so the click handler repeats this
		// same check to map the index.
		if (deviceHasCamera())
		{
			addPhoto = new String[] { getResources().getString(R.string.add_photo_from_camera), getResources().getString(R.string.add_photo_from_library) };
		}
		else
		{
			addPhoto = new String[] { getResources().getString(R.string.add_photo_from_library) };
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.add_photo_dialog_title));

		// The click handler and onActivityResult both depend on this helper being set.
		mPhotoPathHelper = new CommunityPhotoPathHelper(this);
		dialog.setItems(addPhoto, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// With a camera, index 0 is camera and 1 is library; without one, the only item,
				// index 0, is library.
				if (deviceHasCamera())
				{
					if (id == 0)
						addPhotoFromCamera();
					if (id == 1)
						addPhotoFromGallery();
				}
				else
				{
					addPhotoFromGallery();
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				sendCancelledResult(true);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					sendCancelledResult(true);
				}

				// Returning false lets the dialog go on with its own key handling.
				return false;
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Always sets RESULT_CANCELED with an empty intent; finishes only when asked.
	 */
	final void sendCancelledResult(boolean andFinish)
	{
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		if (andFinish)
		{
			finish();
		}
	}

	final void sendFailedResult(String errMsg)
	{
		Intent returnIntent = new Intent();
		// A null or empty message gives a failure result with no message extra.
		if (errMsg != null && errMsg.length() > 0)
		{
			Bundle b = new Bundle();
			b.putString(FAILURE_MESSAGE_EXTRA, errMsg);
			returnIntent.putExtras(b);
		}
		setResult(RESULT_FAILED, returnIntent);
		finish();
	}

	private void addPhotoFromCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// setFlags replaces any existing flags, then read access is added, so the camera app gets
		// both on the output URI.
		intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoPathHelper.getTempUri());
		startActivityForResult(intent, FROM_CAMERA);

	}

	private void addPhotoFromGallery()
	{
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, FROM_LIBRARY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any non-OK result, or a chooser never shown in this instance, ends as cancelled.
		if (Activity.RESULT_OK != resultCode || mPhotoPathHelper == null)
		{
			sendCancelledResult(true);
			return;
		}

		if (requestCode == FROM_CAMERA)
		{
			// The camera was told to write to the helper's temporary URI, so the photo is read
			// back from the temporary file.
			processAndUploadPhoto(Uri.fromFile(mPhotoPathHelper.getTempFile()));
		}
		else if (requestCode == FROM_LIBRARY)
		{
			File lf = mPhotoPathHelper.getTempFile();
			try
			{
				// Gallery content is copied into the temporary file first, so both sources reach
				// processing as a file URI.
				FileUtils.copy(this, data.getData(), lf);
			}
			catch (IOException e)
			{
				sendErrorEvent(e.getMessage());
				// WebContentActivity shows the failure message in its error dialog.
				sendFailedResult(getString(R.string.photo_upload_failed));
				return;
			}
			processAndUploadPhoto(Uri.fromFile(lf));
		}
	}

	private void processAndUploadPhoto(final Uri photoUri)
	{
		AsyncTask<Void, Void, String> processPhotoTask = new AsyncTask<Void, Void, String>()
		{
			ProgressDialog	mProgressDialog	= null;
			private Uri		result	= null;

			protected void onPreExecute()
			{
				mProgressDialog = new ProgressDialog(ImageUploadWebviewActivity.this);

				mProgressDialog.setMessage(getString(R.string.processing_image));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
					{
						// Back while processing cancels the task and finishes without calling
						// setResult.
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							cancel(true);
							mProgressDialog.dismiss();
							ImageUploadWebviewActivity.this.finish();
						}

						return false;
					}
				});
				mProgressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params)
			{
				Bitmap bmp = null;
				File lf = null;
				lf = mPhotoPathHelper.getTempFile();
				// Both callers pass file URIs, so on the current paths this copy is skipped.
				if (photoUri.getScheme().equals("content"))
				{
					try
					{
						FileUtils.copy(ImageUploadWebviewActivity.this, photoUri, lf);
					}
					catch (IOException e)
					{
						sendErrorEvent(e.getMessage());
						return getString(R.string.photo_upload_failed);
					}
				}

				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions, used to pick a sample size; the
					// second decodes the reduced bitmap.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(lf.getAbsolutePath(), options);
					options.inSampleSize = ImageHelper.findLargestPowerOfTwoFactor(options.outWidth, options.outHeight, LARGE_ROUGH_SIZE, LARGE_ROUGH_SIZE);
					options.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(lf.getAbsolutePath(), options);
				}
				catch (Exception e)
				{
					sendErrorEvent(e.getMessage());
					return lf.getName();
				}

				try
				{
					// A null or empty bitmap means the file could not be decoded.
					if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
					{
						// Orientation is read from the file's tags before saveContent overwrites
						// it; only 90 and 270 degree tags cause a rotation.
						ExifInterface exif = new ExifInterface(lf.getAbsolutePath());
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
						{
							bmp = ImageHelper.rotate(bmp, 90);
						}
						else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
						{
							bmp = ImageHelper.rotate(bmp, 270);
						}

						// The new JPEG replaces the file in place, and that same file's URI is
						// what gets uploaded.
						saveContent(bmp, lf);

						result = Uri.fromFile(lf);
					}
					else
					{
						return getString(R.string.couldnt_decode_photo);
					}
				}
				catch (Exception e)
				{
					sendErrorEvent(e.getMessage());
					return e.getMessage();
				}

				// Null signals success; any other string becomes the failure message in
				// onPostExecute.
				return null;
			}

			@Override
			protected void onPostExecute(String error)
			{
				mProgressDialog.dismiss();

				if (error != null)
				{
					sendErrorEvent(error);
					sendFailedResult(error);
				}
				else
				{
					// The spinner stays up until one of the upload callbacks dismisses it.
					FullscreenSpinnerHelper.show(ImageUploadWebviewActivity.this, getString(R.string.uploading_photo));

					WebView wv = (WebView) findViewById(R.id.webView);

					// The upload finishes the activity either way, with the server's answer or
					// with the failure for WebContentActivity to show.
					new MultipartWebUpload(wv, mReceipt, IMAGE_FORM_KEY, result, new RequestParams(), new MultipartWebUpload.MultipartUploadResult()
					{
						@Override
						public void onUploadSuccess(String response)
						{
							ImageUploadWebviewActivity.this.sendSuccessEvent();
							FullscreenSpinnerHelper.dismiss();
							// WebContentActivity hands the server's answer back to the page.
							setResult(RESULT_OK, new Intent().putExtra(EXTRA_UPL_RESP, response));
							ImageUploadWebviewActivity.this.finish();
						}

						@Override
						public void onUploadFailure(String msg)
						{
							ImageUploadWebviewActivity.this.sendErrorEvent(msg);
							FullscreenSpinnerHelper.dismiss();
							sendFailedResult(getString(R.string.photo_upload_failed));
						}
					});
				}
			}
		};
		// Runs the task through the instrumentation wrapper with no parameters.
		AsyncTaskInstrumentation.execute(processPhotoTask, new Void[0]);
	}

	/**
	 * openFileOutput resolves only the name, in the app's private files directory, so the parent
	 * path of f is not used; quality 90 of 100.
	 */
	private void saveContent(Bitmap bmp, File f) throws FileNotFoundException
	{
		FileOutputStream os;
		os = openFileOutput(f.getName(), Context.MODE_PRIVATE);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
	}

	/**
	 * Reports a "webUpload" event with status error, and the message when one is given.
	 */
	final void sendErrorEvent(String msg)
	{
		Map<String, String> ctxtData = new HashMap<String, String>();
		ctxtData.put("status", "error");
		if (msg != null)
			ctxtData.put("errMsg", msg);

		TrackingHelper.getInstance().trackEvent("webUpload", ctxtData, null);
	}

	/**
	 * Reports a "webUpload" event with status success.
	 */
	final void sendSuccessEvent()
	{
		Map<String, String> ctxtData = new HashMap<String, String>();
		ctxtData.put("status", "success");

		TrackingHelper.getInstance().trackEvent("webUpload", ctxtData, null);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Keeps the instrumentation library's application state monitor in step with this
		// activity's start and stop.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

	/**
	 * The bridge calls these on the main thread, with the upload URL and receipt or with a debug
	 * message.
	 */
	public interface WebviewReceiptHandler
	{
		void onReceipt(String uploadUrl, String receipt);

		void onError(String dbgMsg);
	}

	enum ReceiptState
	{
		RECEIPT_WAIT, CANCELLED, FAILED, SUCESS
	}
	public static class ReceiptWebviewJsBridge
	{

		private Context							mCtxt;
		private ReceiptState					mState;
		private WebviewReceiptHandler			mReceiptListener;
		private WebView							mWebView;

		public ReceiptWebviewJsBridge(Context ctxt, WebView webView, WebviewReceiptHandler receiptListener)
		{
			mCtxt = ctxt;
			mWebView = webView;
			// Page script reaches the @JavascriptInterface methods through the name "PhotoUpload".
			mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
			mReceiptListener = receiptListener;
		}

		// Script calls come on the web view's own thread; each one's work is posted, in order, to
		// the main thread, which alone may show dialogs.
		@JavascriptInterface
		public void begin()
		{
			// The state is set on the script thread before the spinner work is posted.
			mState = ReceiptState.RECEIPT_WAIT;
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					FullscreenSpinnerHelper.show(mCtxt, mCtxt.getString(R.string.beginning_photo_upload));
				}
			});
		}

		@JavascriptInterface
		public void uploadWithReceipt(final String uploadUrl, final String receipt)
		{
			// The spinner is dismissed before the receipt goes to the handler.
			mState = ReceiptState.SUCESS;
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					FullscreenSpinnerHelper.dismiss();

					mReceiptListener.onReceipt(uploadUrl, receipt);
				}
			});
		}

		@JavascriptInterface
		public void receiptError(final String dbgMessage)
		{
			mState = ReceiptState.FAILED;
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					FullscreenSpinnerHelper.dismiss();
					mReceiptListener.onError(dbgMessage);
				}
			});
		}

		@JavascriptInterface
		public void cancel()
		{
			// Cancel only hides the spinner; the handler is not told.
			mState = ReceiptState.CANCELLED;
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					FullscreenSpinnerHelper.dismiss();
				}
			});
		}
	}
}
