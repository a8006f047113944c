package com.fenvetix.app.widget;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Posts a photo as a multipart form to the upload URL of a receipt that a web page handed over,
 * as that page's browser would: with the web view's user agent and the cookies the web view holds
 * for the upload host. The receipt goes in the field "<file field>_receipt", with the same
 * request parameters as the UploadImage service, asking for a JSON answer. The upload starts as
 * soon as the object is made; the result comes back on the thread that made it.
 */
public class MultipartWebUpload {

    public interface MultipartUploadResult {
        /**
         * @param response the body of the server's answer
         */
        void onUploadSuccess(String response);

        void onUploadFailure(String msg);
    }

    private static final String IMAGE_CONTENT_TYPE = "image/jpeg";

    public MultipartWebUpload(WebView wv, ImageUploadReceipt receipt, String fileField, Uri file,
            RequestParams extra, final MultipartUploadResult cb) {
        String url = receipt.getUploadUri().toString();

        InputStream photo;
        try {
            photo = wv.getContext().getContentResolver().openInputStream(file);
        } catch (FileNotFoundException e) {
            cb.onUploadFailure(e.getMessage());
            return;
        }
        RequestParams params = extra != null ? extra : new RequestParams();
        params.put(fileField, photo, file.getLastPathSegment(), IMAGE_CONTENT_TYPE);
        params.put(fileField + "_receipt", receipt.getReceipt());
        params.put("resp", "1");
        params.put("_upload_api_rev", ".2");
        params.put("_fmt", "json");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(wv.getSettings().getUserAgentString());
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            client.addHeader("Cookie", cookies);
        }
        client.post(wv.getContext(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    cb.onUploadSuccess(responseBody == null ? "" : new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    cb.onUploadFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cb.onUploadFailure(error != null ? error.getMessage() : "HTTP " + statusCode);
            }
        });
    }
}
