/*
 * Exercises the baby profile against a StubServer: editing and saving, refusing an empty name,
 * uploading a camera photo, syncing the child when the app starts, and a child removed on the
 * server. Before each test, the datastore singleton is cleared, a member with one child born 40
 * days ago is added on the stub, and the member is logged in through the injected Login service
 * and stored. The test then changes server data, or reads back what the app sent, through
 * serverChild. waitFor pumps the main looper until its condition holds, and the server is stopped
 * after each test.
 */
package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.model.ChildExtendedInfo;
import com.fenvetix.app.service.Login;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The baby's profile jobs (edit, photo, sync at start), through the screens and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BabyProfileJobsTest {

    /**
     * The same email is used to add the member on the stub, to log in, and to look the member up
     * again when its children are cleared.
     */
    private static final String EMAIL = "parent@example.com";
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own stub.
     */
    private final StubServer server = new StubServer();
    /**
     * The stub's record of the member's first child; writing to it changes what the server
     * returns.
     */
    private StubServer.Child serverChild;

    @Before
    public void start() throws Exception {
        // The datastore is a process-wide singleton: drop the one an earlier test's app made.
        Field datastore = BaseDatastore.class.getDeclaredField("datastore");
        datastore.setAccessible(true);
        datastore.set(null, null);
        // The server must be running before the login, since execute sends a request to it.
        server.start(StubServer.DEFAULT_PORT);
        serverChild = server.addMember(EMAIL, "secret1", LocalDate.now().minusDays(40)).children.get(0);
        serverChild.name = "Ada";
        // Logs in as the log-in screen does: the Login service, then the member is stored.
        Login login = app().getInjector().getInstance(Login.class);
        login.setEmail(EMAIL);
        login.setPassword("secret1");
        // execute is called on the test thread and its result is stored before any screen is
        // built.
        app().setMember(login.execute());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static BabyApp app() {
        return (BabyApp) RuntimeEnvironment.getApplication();
    }

    /** Lets background work finish and its results reach the main thread. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked first; each round then sleeps 10 ms and advances the main
        // looper by 100 ms, for up to 300 rounds, about 3 s of real time, before the final assert
        // fails with "timed out".
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.call());
    }

    private static void typeKeys(EditText field, String keys) {
        // Appending one character at a time fires the field's change listeners per key, as typing
        // does; the test expects the keys "205" to end up as a height of 20.5.
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Taps below the middle of one of the weight dialog's pickers, as the user turns the wheel, until it shows value. */
    private static void spin(AlertDialog dialog, int pickerId, int value) {
        NumberPicker picker = dialog.findViewById(pickerId);
        // The tap point is the middle of the width and five sixths of the height, below the
        // selected value, so each tap moves the wheel a step.
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() * 5f / 6;
        // Up to 30 taps are made, with 500 ms of looper time after each so the scroll settles; if
        // the value is never reached, the method returns quietly and the later text assertion
        // fails instead.
        for (int i = 0; i < 30 && picker.getValue() != value; i++) {
            long t = SystemClock.uptimeMillis();
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * The save button is found as the second child of the cancel button's parent, so the order of
     * the buttons in that layout matters.
     */
    private static void clickSave(Activity a) {
        ((ViewGroup) a.findViewById(R.id.edit_baby_cancel_btn).getParent()).getChildAt(1).performClick();
    }

    @Test
    public void editTheBabyAndSave() throws Exception {
        // With EXTRA_FROM_SIGNUP_LOGIN set, a finished save is expected to start
        // BabyMainTabActivity.
        EditMyBabyActivity a = Robolectric.buildActivity(EditMyBabyActivity.class,
                new Intent().putExtra(EditMyBabyActivity.EXTRA_FROM_SIGNUP_LOGIN, true)).setup().get();
        ((EditText) a.findViewById(R.id.edit_baby_name)).setText("Bea");
        ((Spinner) a.findViewById(R.id.edit_baby_gender)).setSelection(2);
        LocalDate birth = LocalDate.now().minusDays(60);
        a.findViewById(R.id.date_container).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so the java.time month is lowered by one.
        date.getDatePicker().updateDate(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.weight_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The weight dialog is shown by the click and picked up as the latest dialog once the
        // looper has run.
        AlertDialog weight = (AlertDialog) ShadowDialog.getLatestDialog();
        spin(weight, R.id.pounds, 7);
        spin(weight, R.id.ounces, 8);
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 7 pounds and 8 ounces must read back as "7 lbs 8 oz".
        assertEquals("7 lbs 8 oz", ((TextView) a.findViewById(R.id.edit_baby_weight)).getText().toString());
        // A cancelled date picker does not swallow the time set next.
        a.findViewById(R.id.date_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the cancelled date dialog, the time dialog's 14:05 must show as "02:05 PM".
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.time_container).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02:05 PM", ((TextView) a.findViewById(R.id.edit_baby_time)).getText().toString());
        typeKeys(a.findViewById(R.id.edit_baby_height), "205");
        clickSave(a);

        // The save runs in the background, so the test waits for the screen to finish before
        // checking the server and the datastore.
        waitFor(a::isFinishing);
        assertEquals(BabyMainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bea", serverChild.name);
        // Spinner entry 2 is expected to reach the server as "female".
        assertEquals("female", serverChild.gender);
        assertEquals(birth, serverChild.birthDate);
        assertEquals("Bea", app().getChild().getName());
        // The stage content's first day must equal the new birth date; both sides are compared as
        // date strings because one is a Joda DateTime and the other a java.time LocalDate.
        assertEquals(birth.toString(), app().getStageContent().getMonths().get(0).getDays().get(0).getDate().toLocalDate().toString());
        ChildExtendedInfo info = app().getDatastore().getChildExtendedInfo();
        // getChildUid is unboxed to compare with the stub's id.
        assertEquals(serverChild.id, info.getChildUid().longValue());
        assertEquals("7 lbs 8 oz", info.getWeight().toString());
        assertEquals(20.5, info.getHeight(), 0.001);
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // Built without the signup extra.
        EditMyBabyActivity a = Robolectric.setupActivity(EditMyBabyActivity.class);
        ((EditText) a.findViewById(R.id.edit_baby_name)).setText("");
        clickSave(a);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.error_unknown), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The stub still has the old name, so nothing was saved.
        assertEquals("Ada", serverChild.name);
    }

    @Test
    public void uploadAProfilePhotoFromTheCamera() throws Exception {
        // The package manager reports a camera, and entry 0 of the photo dialog is then expected
        // to start an activity for a result.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<EditMyBabyActivity> controller = Robolectric.buildActivity(EditMyBabyActivity.class).setup();
        controller.get().findViewById(R.id.prof_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // A moment later the system rebuilds the screen while the camera is in front.
        Thread.sleep(2);
        // The result is delivered to the rebuilt screen, so the photo's output location must
        // survive the rebuild.
        EditMyBabyActivity a = controller.recreate().get();
        // The camera writes a landscape photo through the app's provider and tags it "rotate 90".
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            // A 1600 by 1200 landscape JPEG is written through the content resolver to the
            // camera's output URI.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The test expects the provider to back the URI with a file of the same last segment in
        // the app's files directory, where the EXIF tag is set.
        ExifInterface exif = new ExifInterface(new File(app().getFilesDir(), output.getLastPathSegment()).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(() -> app().getBabyProfilePhoto() != null);
        assertEquals(serverChild.imageUrl, app().getBabyProfilePhoto().getReferenceUri());
        // The uploaded image is fetched back from the stub; it must be taller than wide, so the
        // rotation was applied, and shorter than 1600, so it was scaled.
        BufferedImage uploaded = ImageIO.read(new URL(serverChild.imageUrl));
        assertTrue("rotated to portrait and scaled down",
                uploaded.getHeight() > uploaded.getWidth() && uploaded.getHeight() < 1600);
        // The mini profile shows this thumbnail (Robolectric's legacy graphics can't decode it from
        // a file descriptor on SDK 35, so it is read here instead).
        BufferedImage thumb = ImageIO.read(new File(Uri.parse(app().getBabyProfilePhoto().getThumbUri()).getPath()));
        // The thumbnail must also be portrait and smaller than the upload.
        assertTrue(thumb.getHeight() > thumb.getWidth() && thumb.getHeight() < uploaded.getHeight());
    }

    private static void startTheApp(Callable<Boolean> synced) throws Exception {
        // A new splash is built on each call, which runs the start-up sync again.
        Robolectric.buildActivity(BabySplashActivity.class).setup();
        waitFor(synced);
    }

    @Test
    public void syncAtStart() throws Exception {
        serverChild.name = "Bea";
        // Each change also raises the stub's updated value by 5, and the app is expected to pick
        // the new name up at start.
        serverChild.updated += 5;
        startTheApp(() -> "Bea".equals(app().getChild().getName()));
        // No image URL on the server means no profile photo is stored.
        assertNull(app().getBabyProfilePhoto());

        // From now on, the stub serves a placeholder image at this URL on its own port.
        serverChild.imageUrl = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/images/placeholder.png";
        serverChild.name = "Cy";
        serverChild.updated += 5;
        startTheApp(() -> "Cy".equals(app().getChild().getName()));
        assertEquals(serverChild.imageUrl, app().getBabyProfilePhoto().getReferenceUri());

        serverChild.name = "Dee";
        serverChild.updated += 5;
        startTheApp(() -> "Dee".equals(app().getChild().getName()));
        // The third start keeps the same image URL, and a single stored photo shows it was not
        // fetched again.
        assertEquals("the photo is fetched once", 1, app().getDatastore().getBabyPhotos(true).size());
    }

    @Test
    public void aChildDeletedOnTheServerIsMarkedDeleted() throws Exception {
        server.member(EMAIL).children.clear();
        // waitFor's assert is the check: the app must flag the child as deleted once the server
        // lists no children.
        startTheApp(() -> app().getChildIsDeleted());
    }
}
