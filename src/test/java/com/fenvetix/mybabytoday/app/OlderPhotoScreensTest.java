package com.fenvetix.mybabytoday.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.app.BaseDatastore;
import com.fenvetix.app.widget.PinnedHeaderListView;
import com.fenvetix.calendarapp.app.model.BabyPhoto;
import com.fenvetix.mybabytoday.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older photo screens, which nothing in the app starts: about the baby, all photos, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class OlderPhotoScreensTest extends BabyMemberTestBase {

    /**
     * A photo in the old store, of that milestone (1 is newborn) and picture width. Host limits:
     * its thumbnail file is left out, as Robolectric can't decode a file Uri into an ImageView (a
     * missing file just shows nothing); and the picture is named .bin, since for a picture the
     * desktop JVM's URLConnection gives an AWT image where Android gives the stream the viewer reads.
     */
    private static void photo(int milestone, int width) throws Exception {
        // Each milestone gets its own file name, so photos don't overwrite each other.
        File file = new File(app().getFilesDir(), "babyphoto_" + milestone + ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A square JPEG of the given width. The viewer's drawable width tells which photo is
            // shown; for example, 60 means milestone 2.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BabyPhoto photo = new BabyPhoto();
        photo.setUri(Uri.fromFile(file).toString());
        // This thumbnail file is never written; the method's comment gives the reason.
        photo.setThumbUri(Uri.fromFile(new File(app().getFilesDir(), "thumb_" + file.getName())).toString());
        photo.setReferenceUri("photo" + milestone);
        photo.setMilestoneId(milestone);
        // The create time equals the milestone, so the time order matches the milestone order 1,
        // 2, 3.
        photo.setCreateTime((long) milestone);
        BaseDatastore.getInstance(app()).addBabyPhoto(photo);
    }

    private static Intent next(Class<? extends Activity> type) {
        // Starts are recorded on the application, so this catches a start from any screen.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void olderPhotoScreensShowBrowseAndDeleteThePhotos() throws Exception {
        // Added out of order, so the screens' own sorting by milestone is tested.
        photo(3, 80);
        photo(1, 40);
        photo(2, 60);
        MyBabyActivity about = Robolectric.setupActivity(MyBabyActivity.class);
        assertEquals("Ada", text(about, R.id.my_baby_name));
        assertEquals(about.getString(R.string.num_photos, 3), text(about, R.id.my_baby_num_photos));

        about.findViewById(R.id.my_baby_see_all_photos).performClick();
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, next(AllPhotosActivity.class)).setup().get();
        ListView months = all.findViewById(R.id.all_photos_listview);
        // One row per milestone that has a photo.
        assertEquals(3, months.getAdapter().getCount());
        View newborn = months.getAdapter().getView(0, null, months);
        assertEquals("Newborn", ((TextView) newborn.findViewById(R.id.calendar_container_label)).getText().toString());
        PinnedHeaderListView.PinnedHeaderAdapter headers = (PinnedHeaderListView.PinnedHeaderAdapter) months.getAdapter();
        assertEquals(PinnedHeaderListView.PINNED_HEADER_PUSHED_UP, headers.getPinnedHeaderState(1));
        assertEquals(PinnedHeaderListView.PINNED_HEADER_VISIBLE, headers.getPinnedHeaderState(2));
        ViewGroup row = (ViewGroup) ((ViewGroup) newborn.findViewById(R.id.photo_row_container)).getChildAt(0);
        // The first photo of the newborn row opens the viewer on it.
        row.getChildAt(0).performClick();

        BabyPhotoViewerActivity viewer = Robolectric.buildActivity(BabyPhotoViewerActivity.class,
                next(BabyPhotoViewerActivity.class)).setup().get();
        assertEquals("Newborn", text(viewer, R.id.photo_viewer_milestone));
        // Deletes the newborn photo shown in the viewer.
        shadowOf(viewer).clickMenuItem(R.id.option_delete);
        // The youngest come first: the page now shown is the 1 month photo, under its label.
        assertEquals(app().getMileStones()[2], text(viewer, R.id.photo_viewer_milestone));
        // The page tagged 0 is the first page. Its width, 60, identifies milestone 2's photo.
        ImageView page = viewer.findViewById(R.id.photoGalleryFull).findViewWithTag(0);
        assertEquals(60, page.getDrawable().getIntrinsicWidth());
    }
}
