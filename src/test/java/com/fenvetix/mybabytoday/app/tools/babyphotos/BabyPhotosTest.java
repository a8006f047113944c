/*
 * Tests the baby photo memories flow under Robolectric, moving from screen to screen by taking
 * each started intent and building the next activity from it. The photo list groups stored
 * PhotoTable rows under month headers. The create screen takes a picture from the camera or the
 * library, places stickers moved by synthetic touch gestures, then saves a row and starts the
 * share screen. The share screen and the detail screen send the picture as a readable content Uri,
 * and the detail also edits, re-months and deletes a row. The month picker returns the chosen
 * month as a result.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.calendarapp.app.widget.StickerImageView;
import com.fenvetix.calendarapp.app.widget.StickerRelativeLayout;
import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.BabyMemberTestBase;
import com.fenvetix.mybabytoday.app.tools.ToolsActivity;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Memories: the gallery, adding a photo with stickers, sharing, the detail and the month picker. */
@RunWith(RobolectricTestRunner.class)
public class BabyPhotosTest extends BabyMemberTestBase {

    /** Lets the background queries deliver and the main looper run what they post. */
    private static void idle() throws InterruptedException {
        // Ten rounds of a real 20 ms sleep followed by 100 ms of looper time: the sleep gives
        // background query threads time to finish, and the idle runs the callbacks they posted.
        // Each call takes about 200 ms of wall time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a
        // different started screen, in start order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A stored memory of that month, with its picture and thumbnail in the private files. */
    private static PhotoTable memory(int milestone, String note) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // nanoTime in the name keeps two memories of the same month from sharing files. The
        // thumbnail name is derived from the photo's name.
        File photo = new File(dir, "baby_photo_" + System.nanoTime() + ".jpg");
        File thumb = new File(dir, "thumb_" + photo.getName());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The same 40x40 bitmap is written as both the picture and the thumbnail, so both files
        // exist and decode.
        for (File f : new File[] { photo, thumb }) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PhotoTable row = new PhotoTable(7, 11, milestone, note, photo.getAbsolutePath(), thumb.getAbsolutePath(),
                System.currentTimeMillis());
        // The row is returned so callers can find it again by getPhotoId(), as stored and the
        // share and detail tests do.
        row.insert();
        return row;
    }

    @Test
    public void memoriesShowThePhotosByMonthNewestFirst() throws Exception {
        // Months are inserted out of order (0, 2, 1, 2) so the list has to sort them. The two
        // month-2 photos must share one header.
        memory(0, "");
        memory(2, "");
        memory(1, "");
        memory(2, "");
        ListView menu = Robolectric.setupActivity(ToolsActivity.class).findViewById(R.id.menu_list);
        // The last tools menu entry opens the photo list. Its position is passed as both position
        // and id.
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(null, last, last);
        ActivityController<BabyPhotoListActivity> list = Robolectric.buildActivity(BabyPhotoListActivity.class,
                next(BabyPhotoListActivity.class)).setup();
        idle();

        RecyclerView grid = list.get().findViewById(R.id.recycler_view);
        StringBuilder shown = new StringBuilder();
        // Each position is bound into a fresh holder rather than read from laid-out children, so
        // rows off screen are checked too. Headers print their text and photos print "*".
        for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(p));
            grid.getAdapter().bindViewHolder(holder, p);
            shown.append(holder instanceof BabyPhotoHeaderViewHolder ? ((BabyPhotoHeaderViewHolder) holder).mText.getText() : "*").append('|');
        }
        // No ad row: the ad stand-in never fills.
        assertEquals("2 months|*|*|1 month|*|Newborn|*|", shown.toString());

        // Recreated (say, turned): still one list.
        list.recreate();
        idle();
        // After recreate the restored fragment must be reused; adding another would make this
        // count 2.
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void addPhotoFromTheCameraWithStickers() throws Exception {
        // With the camera feature declared, item 0 of the add-photo dialog is the camera choice.
        // Compare the library test below, which declares no camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        BabyPhotoListActivity list = Robolectric.setupActivity(BabyPhotoListActivity.class);
        idle();
        list.findViewById(R.id.add_photo_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        BabyPhotoCreateActivity create = Robolectric.buildActivity(BabyPhotoCreateActivity.class,
                next(BabyPhotoCreateActivity.class)).setup().get();

        // The camera writes its picture where it was asked to, through the app's file provider.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera: it writes a 400x300 JPEG to the EXTRA_OUTPUT Uri through the
        // resolver, then returns RESULT_OK with null data, since the picture is already at that
        // Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = create.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        RecyclerView tray = create.findViewById(R.id.sticker_tray);
        View heart = tray.getChildAt(0);
        // A long press shows sticker_detail, and the ACTION_UP that follows hides it again. Two
        // plain clicks then add two stickers of that tray entry.
        heart.performLongClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.sticker_detail).getVisibility());
        heart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, create.findViewById(R.id.sticker_detail).getVisibility());
        heart.performClick();
        heart.performClick();
        idle();
        StickerRelativeLayout stickers = create.findViewById(R.id.sticker_layout);
        assertEquals(2, stickers.getStickers().size());
        // The second sticker added is the one moved below. It is drawn on a 320x320 offscreen
        // canvas before its matrix is first read.
        StickerImageView sticker = stickers.getStickers().get(1);
        sticker.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        float[] start = values(sticker);

        // Drag with one finger, pinch apart, then turn two fingers.
        gesture(stickers, new float[][] { { 100, 100 }, { 130, 120 } });
        // One finger from (100,100) to (130,120) moves the sticker by exactly (30, 20).
        assertEquals(start[Matrix.MTRANS_X] + 30, values(sticker)[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 20, values(sticker)[Matrix.MTRANS_Y], 0.01);
        // Two fingers start 200 px apart and spread to 240 and then 280 px on one horizontal line.
        // The test expects the x scale to end at 0.5 × 1.05 = 0.525.
        gesture(stickers, new float[][] { { 60, 160, 260, 160 }, { 40, 160, 280, 160 }, { 20, 160, 300, 160 } });
        assertEquals(0.5f * 1.05f, values(sticker)[Matrix.MSCALE_X], 0.001);
        // The second finger goes from (300,100) to (273.2,200), turning the span vector (200,0)
        // into (173.2,100): almost the same 200 px length, at atan2(100, 173.2) ≈ 30°. So the
        // scale stays at 0.525 while the sticker turns 30°.
        gesture(stickers, new float[][] { { 100, 100, 300, 100 }, { 100, 100, 273.2f, 200 } });
        // For a rotate-and-scale matrix, MSCALE_X is s·cos θ and MSKEW_Y is s·sin θ. Their hypot
        // recovers the scale s, and their atan2 recovers the angle θ.
        assertEquals(0.5f * 1.05f, (float) Math.hypot(values(sticker)[Matrix.MSCALE_X], values(sticker)[Matrix.MSKEW_Y]), 0.001);
        assertEquals(Math.toRadians(30), Math.atan2(values(sticker)[Matrix.MSKEW_Y], values(sticker)[Matrix.MSCALE_X]), 0.01);

        // A tap on the close button, at the sticker's corner, takes it off.
        sticker.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // The translation entries are where the matrix puts the sticker's local origin, the corner
        // that this tap aims at.
        float[] corner = { values(sticker)[Matrix.MTRANS_X], values(sticker)[Matrix.MTRANS_Y] };
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corner));
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, corner));
        assertEquals(1, stickers.getStickers().size());

        // Saving must leave one stored row whose picture and thumbnail files are both non-empty.
        // It must also start the share screen with that row's id and finish the create screen.
        shadowOf(create).clickMenuItem(R.id.action_save);
        // An empty where() selects every row, so any extra row left by the flow would fail the
        // size check.
        List<PhotoTable> saved = new Select().all().from(PhotoTable.class).where().queryList();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getMilestone());
        assertTrue(new File(saved.get(0).getPhotoFilePath()).length() > 0);
        assertTrue(new File(saved.get(0).getThumbFilePath()).length() > 0);
        assertEquals(saved.get(0).getPhotoId(), next(BabyPhotoShareActivity.class).getIntExtra("baby_photo_id", -1));
        assertTrue(create.isFinishing());
    }

    @Test
    public void addPhotoFromTheLibraryCropsItSquare() throws Exception {
        BabyPhotoListActivity list = Robolectric.setupActivity(BabyPhotoListActivity.class);
        list.findViewById(R.id.add_photo_button).performClick();
        // Without a camera the library is the only choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        BabyPhotoCreateActivity create = Robolectric.buildActivity(BabyPhotoCreateActivity.class,
                next(BabyPhotoCreateActivity.class)).setup().get();
        Intent library = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, library.getAction());
        File picked = new File(create.getFilesDir(), "picked");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(library, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PhotoFileProvider.getAuthority(create) + "/picked")));
        Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The source is 400x300, so equal sides on the shown bitmap mean it was cropped or scaled
        // to a square.
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    @Test
    public void shareScreenSendsTheMemoryWithItsMonth() throws Exception {
        PhotoTable photo = memory(3, "");
        // A fake package under Instagram's name is installed so the Instagram button has a target;
        // the sent intent must name that package.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        BabyPhotoShareActivity share = Robolectric.buildActivity(BabyPhotoShareActivity.class,
                BabyPhotoShareActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), photo.getPhotoId())).setup().get();

        share.findViewById(R.id.instagram_button).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        // The hashtag text carries the memory's month, 3, as "3monthsold".
        assertEquals("#mybabytoday #babymemories #3monthsold", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertSharesPhoto(photo, sent);
        share.findViewById(R.id.email_button).performClick();
        sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertSharesPhoto(photo, sent);
        share.findViewById(R.id.more_button).performClick();
        sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The generic share fills the milestone_share_content string with the month, 3.
        assertEquals(share.getString(R.string.milestone_share_content, 3), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertSharesPhoto(photo, sent);
        share.findViewById(R.id.done).performClick();
        assertTrue(share.isFinishing());
    }

    /** The intent carries the photo as a Uri the receiving app can read. */
    private static void assertSharesPhoto(PhotoTable photo, Intent sent) throws Exception {
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri carrying a read grant, and reading it through the
        // resolver must give exactly the bytes of the stored picture file.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(new File(photo.getPhotoFilePath()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void photoDetailKeepsTheNoteAndMonthSharesAndDeletes() throws Exception {
        PhotoTable photo = memory(3, "First smile");
        BabyPhotoListActivity list = Robolectric.setupActivity(BabyPhotoListActivity.class);
        idle();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // Position 0 is the "3 months" header, so position 1 is the only photo.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<BabyPhotoDetailActivity> controller = Robolectric.buildActivity(BabyPhotoDetailActivity.class,
                next(BabyPhotoDetailActivity.class)).setup();
        BabyPhotoDetailActivity detail = controller.get();
        EditText note = detail.findViewById(R.id.note_edit_text);
        TextView month = detail.findViewById(R.id.image_month);
        assertEquals("First smile", note.getText().toString());
        assertEquals("3 months", month.getText().toString());

        detail.findViewById(R.id.month_layout).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(BabyPhotoMilestoneActivity.class.getName(), pick.getComponent().getClassName());
        // The result intent uses the extra the picker sets, and the month label must follow it to
        // "5 months".
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(BabyPhotoDetailFragment.PHOTO_MILESTONE_EXTRA, 5));
        assertEquals("5 months", month.getText().toString());
        note.setText("Rolled over");
        // The note and month are checked in the database only after a pause and resume cycle,
        // which the detail screen gets through when it writes the edits.
        controller.pause().resume();
        PhotoTable kept = stored(photo.getPhotoId());
        assertEquals("Rolled over", kept.getDescription());
        assertEquals(5, kept.getMilestone());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        assertSharesPhoto(photo, shadowOf(detail).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored(photo.getPhotoId()));
        assertTrue(detail.isFinishing());
    }

    private static PhotoTable stored(int photoId) {
        // querySingle gives null when no row has that photoId, which the delete check relies on.
        return new Select().all().from(PhotoTable.class).where(Condition.column("photoId").is(photoId)).querySingle();
    }

    @Test
    public void milestonePickerListsTheMonthsAndReturnsTheChosenOne() {
        BabyPhotoMilestoneActivity picker = Robolectric.setupActivity(BabyPhotoMilestoneActivity.class);
        RecyclerView months = picker.findViewById(R.id.milestone_recycler);
        StringBuilder shown = new StringBuilder();
        BabyPhotoMilestoneViewHolder row = null;
        // Every row uses view type 0, so one holder type fits all. Position p shows month 12 − p,
        // from 12+ down to Newborn at 12.
        for (int p = 0; p < months.getAdapter().getItemCount(); p++) {
            row = (BabyPhotoMilestoneViewHolder) months.getAdapter().createViewHolder(months, 0);
            months.getAdapter().bindViewHolder(row, p);
            shown.append(row.mText.getText()).append('|');
        }
        assertEquals("12+ months|11 months|10 months|9 months|8 months|7 months|6 months|5 months|4 months|3 months|"
                + "2 months|1 month|Newborn|", shown.toString());
        // Position 11 is "1 month", so clicking it must return 1 and finish the picker.
        months.getAdapter().bindViewHolder(row, 11);
        row.mText.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra(BabyPhotoDetailFragment.PHOTO_MILESTONE_EXTRA, -1));
        assertTrue(picker.isFinishing());
    }

    private static float[] values(StickerImageView sticker) {
        // getValues fills the 3x3 matrix row by row into nine floats, read with the Matrix index
        // constants.
        float[] values = new float[9];
        sticker.getTransformMatrix().getValues(values);
        return values;
    }

    /** Fingers down at the first points, moved through the others, then lifted. */
    private static void gesture(View view, float[][] steps) throws InterruptedException {
        // Each step holds one x,y pair per finger; the first step gives where the fingers go down.
        float[] first = steps[0];
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first[0], first[1]));
        if (first.length > 2) {
            // The second finger comes down as ACTION_POINTER_DOWN with pointer index 1 shifted
            // into the action bits.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first));
        }
        // Moves count only once the finger has been down a moment.
        Thread.sleep(100);
        for (int i = 1; i < steps.length; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, steps[i]));
        }
        float[] last = steps[steps.length - 1];
        if (last.length > 2) {
            // A two-finger gesture lifts pointer 1 first; the final ACTION_UP then carries only
            // the first finger's last point.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x,y pair, with ids 0 up to fingers − 1; an odd trailing value is
        // dropped.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time is 0 and event time is the current uptime, so events sent after the 100 ms
        // sleep in gesture carry later times than the down.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
