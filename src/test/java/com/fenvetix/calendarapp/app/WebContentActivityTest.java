/*
 * Drives the in-app browser activity against a local stub server, which starts on the default port
 * before each test and stops after it. The first test covers the session cookie, refresh, links
 * that open in place, and Back through the page history. The upload tests go through the page's
 * script bridge, the upload screen and a picked photo, then hand the page the server's answer or
 * an error dialog. The pickAndUpload helper stores the page's upload request in a field for that
 * final step.
 */
package com.fenvetix.calendarapp.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvetix.app.widget.ImageUploadWebviewActivity;
import com.fenvetix.calendarapp.R;
import com.fenvetix.stubserver.StubServer;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {

    /**
     * Every page, request and upload address in these tests points at the loopback address on the
     * port the stub is started on.
     */
    private static final String HOST = "http://127.0.0.1:" + StubServer.DEFAULT_PORT;

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so the web view has already
     * been given the URL from EXTRA_URL when the activity is returned.
     */
    private static WebContentActivity open(String url) {
        return Robolectric.buildActivity(WebContentActivity.class,
                new Intent().putExtra(WebContentActivity.EXTRA_URL, url)).setup().get();
    }

    @Test
    public void inAppBrowser() {
        // A session cookie put into the named cookie store used by the services must show up in
        // the web view's cookie manager for the page URL.
        BasicClientCookie session = new BasicClientCookie("JSESSIONID", "s3ss10n");
        session.setDomain("127.0.0.1");
        session.setPath("/");
        ((CalendarApp) RuntimeEnvironment.getApplication()).getInjector()
                .getInstance(Key.get(CookieStore.class, Names.named("ServiceCookieStore"))).addCookie(session);

        String url = HOST + "/pages/safe-sleep-for-your-baby";
        WebContentActivity activity = open(url);
        WebView view = activity.findViewById(R.id.webcontent_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=s3ss10n"));

        shadowOf(activity).clickMenuItem(R.id.option_refresh);
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // A link opens in place; Back goes back through the pages, then leaves.
        String link = HOST + "/pages/bathing-your-baby";
        // A return of true means the activity handles the link itself and loads it into the same
        // view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        // The shadow's history is filled in by hand with two entries, so the first Back has one
        // page to return to.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(link);
        pressBack(activity);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // The second Back finds no earlier page and closes the activity.
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void photoUpload() throws Exception {
        // The page gets an upload receipt from the server for the member, then hands it over.
        StubServer.Member member = server.addMember("mom@example.com", "secret1", LocalDate.now().minusMonths(2));
        // Logs the member in with a form POST and takes the auth token out of the XML reply.
        String token = find(http("/ws/external/login/v1", "m_email=mom%40example.com&m_password=secret1"), "authToken");
        // The receipt grant is a GET that carries the token; its reply holds both the receipt and
        // the upload address used below.
        String grant = http("/ws/external/mobileApp/baby/grantPhotoReceipt/v1?authToken=" + token, null);
        String receipt = find(grant, "receipt");

        WebContentActivity page = open(HOST + "/pages/safe-sleep-for-your-baby");
        ImageUploadWebviewActivity upload = pickAndUpload(page, find(grant, "uploadURL"), receipt);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // The server got it halved and upright.
        http("/ws/external/mobileApp/baby/claimBabyAvatars/v1?authToken=" + token + "&babyId="
                + member.children.get(0).id + "&receipt=" + receipt, null);
        // Once the receipt has been claimed for the member's first child, the large photo is
        // fetched by its receipt name and decoded.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(bytes("/photos/" + receipt + "_lg.jpg", null)));
        assertEquals(1024, uploaded.getWidth());
        // The picked 2560x2048 photo is tagged as turned by 90 degrees, so upright it is
        // 2048x2560, and halved it is 1024x1280.
        assertEquals(1280, uploaded.getHeight());

        // The page gets the server's answer.
        shadowOf(page).receiveResult(uploadRequest, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The page gets the answer as a javascript: URL loaded into the view, so the last loaded
        // URL is that script.
        String script = shadowOf((WebView) page.findViewById(R.id.webcontent_view)).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:androidNativeUploadInsertResponse('") && script.contains(receipt));
    }

    @Test
    public void aRefusedUploadEndsInAnErrorMessage() throws Exception {
        WebContentActivity page = open(HOST + "/pages/safe-sleep-for-your-baby");
        ImageUploadWebviewActivity upload = pickAndUpload(page, HOST + StubServer.UPLOAD_PATH, "no-such-receipt");
        // A receipt the server does not know makes the upload screen finish with RESULT_FAILED.
        assertEquals(ImageUploadWebviewActivity.RESULT_FAILED, shadowOf(upload).getResultCode());

        shadowOf(page).receiveResult(uploadRequest, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertEquals(page.getString(R.string.photo_upload_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Set by pickAndUpload to the intent the page started the upload screen with, and reused to
     * hand the page its result, so each upload test must call pickAndUpload first.
     */
    private Intent uploadRequest;

    /**
     * The page calls the "PhotoUpload" bridge with the receipt, and the user picks a 2560x2048
     * photo taken turned by 90 degrees. Returns the upload screen once it has finished.
     */
    private ImageUploadWebviewActivity pickAndUpload(WebContentActivity page, String uploadUrl, String receipt)
            throws Exception {
        WebView view = page.findViewById(R.id.webcontent_view);
        ImageUploadWebviewActivity.ReceiptWebviewJsBridge bridge =
                (ImageUploadWebviewActivity.ReceiptWebviewJsBridge) shadowOf(view).getJavascriptInterface("PhotoUpload");
        // The web view calls the bridge on a thread of its own.
        onScriptThread(bridge::begin);
        assertTrue("the spinner shows", ShadowDialog.getLatestDialog().isShowing());
        // This second bridge call makes the page start the upload screen for a result; the next
        // line captures that request.
        onScriptThread(() -> bridge.uploadWithReceipt(uploadUrl, receipt));
        uploadRequest = shadowOf(page).getNextStartedActivityForResult().intent;

        ImageUploadWebviewActivity upload = Robolectric.buildActivity(ImageUploadWebviewActivity.class,
                uploadRequest).setup().get();
        // The library item is found by its text, not by a fixed index into the chooser.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems())
                .indexOf(upload.getString(R.string.add_photo_from_library)));
        File photo = new File(upload.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2560, 2048, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Only the EXIF tag changes and the pixels stay landscape, so the upload comes out
        // portrait only if it rotates the photo by the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Polls up to 500 times, 10 ms apart (about 5 s), running queued main-thread work each
        // time until the screen finishes. The screen is returned either way, and the caller's
        // result-code check decides.
        for (int i = 0; i < 500 && !upload.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return upload;
    }

    private static void onScriptThread(Runnable call) throws InterruptedException {
        // Waiting with join and then idling the main looper makes whatever the call posted, such
        // as the spinner, run before the test goes on.
        Thread script = new Thread(call);
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String find(String xml, String element) {
        // Returns the text of the first matching element; the pattern allows no nested tags, which
        // is enough for the flat replies here.
        Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }

    private static String http(String path, String form) throws Exception {
        return new String(bytes(path, form), UTF_8);
    }

    /** A GET, or a form POST when form is given. */
    private static byte[] bytes(String path, String form) throws Exception {
        // With no form this stays a plain GET, and setDoOutput turns it into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        // getInputStream throws on an error status, so a refused request fails the test at this
        // point.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
