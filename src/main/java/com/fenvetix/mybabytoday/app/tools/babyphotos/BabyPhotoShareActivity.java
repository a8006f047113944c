/*
 * Shares one stored baby photo through the share flow of ShareActivity. The photo is looked up by
 * an id carried in the launch intent. onCreate finds the PhotoTable row and its file before
 * calling super.onCreate, so both fields are already set while the base class is created. Every
 * share intent carries the photo as a content Uri with a read grant. Instagram and Facebook get
 * hashtag text, while email and the default share get milestone text built from a string resource.
 */
package com.fenvetix.mybabytoday.app.tools.babyphotos;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.app.PhotoFileProvider;
import com.fenvetix.calendarapp.app.ShareActivity;
import com.fenvetix.calendarapp.app.dbflow.PhotoTable;
import com.fenvetix.mybabytoday.R;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.util.Map;

@TrackPageView("My Baby Today | Share Memories")
public class BabyPhotoShareActivity extends ShareActivity {

    /**
     * Extra key for the photo id; getLaunchIntent writes it and onCreate reads it.
     */
    private static final String EXTRA_PHOTO_ID = "baby_photo_id";

    private File babyPhoto;
    private PhotoTable photoTable;

    public static Intent getLaunchIntent(Context context, int photoID) {
        final Intent intent = new Intent(context, BabyPhotoShareActivity.class);
        intent.putExtra(EXTRA_PHOTO_ID, photoID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the extra is absent or no row matches, photoTable and babyPhoto stay null and
        // canShare returns false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_PHOTO_ID)) {
            int id = getIntent().getExtras().getInt(EXTRA_PHOTO_ID);
            // Matches the row whose photoId column equals the id; querySingle gives null when
            // there is none.
            Condition condition = Condition.column("photoId").eq(id);
            photoTable = new Select().all()
                    .from(PhotoTable.class).where(condition)
                    .querySingle();
            if(photoTable != null) {
                babyPhoto = new File(photoTable.getPhotoFilePath());
            }
        }
        // The lookup has to run first so that the base class's onCreate already sees the photo
        // fields.
        super.onCreate(savedInstanceState);
        setDoneButtonBackground(R.drawable.get_started_button);
        setShareButtonSelector(R.drawable.baby_share_button_selector, R.color.baby_share_text_selector);
    }

    @Override
    protected boolean canShare() {
        // A row alone is not enough: a row whose file has been deleted from disk also makes
        // sharing unavailable.
        return babyPhoto != null && babyPhoto.exists();
    }

    @Override
    protected boolean shouldUseRPatch() {
        return false;
    }

    @Override
    protected String getShareEventTag() {
        return "Baby Photo Share";
    }

    @Override
    protected Map<String, String> addCustomParams(Map<String, String> params) {
        // Adds the photo's milestone to the event params under the key "week", changing and
        // returning the same map.
        params.put("week", String.valueOf(photoTable.getMilestone()));
        return params;
    }

    @Override
    protected void setCaption() {
        caption.setText(getString(R.string.milestone_share_caption));
    }

    @Override
    protected void setThumbnail() {
        if (babyPhoto != null && babyPhoto.exists()) {
            // The whole file is decoded into a bitmap with no downsampling.
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(babyPhoto.getAbsolutePath()));
        }
    }

    @Override
    protected void showCantShareError() {
        OkDialog.newDialog(this, getString(R.string.milestone_share_error), null).show();
    }

    @Override
    protected Intent setupInstagramShareIntent(Intent intent) {
        // Instagram and Facebook use the same setup: an ACTION_SEND jpeg with the photo and
        // hashtag text.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);
        putPhoto(intent);
        String shareText = createHashtagShareText();
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    @Override
    protected Intent setupFacebookShareIntent(Intent intent) {
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);
        putPhoto(intent);
        String shareText = createHashtagShareText();
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    @Override
    protected Intent setupEmailShareIntent(Intent intent) {
        // The mailto data with ACTION_SENDTO limits the receivers to email apps.
        intent.setData(Uri.parse("mailto:"));
        intent.setAction(Intent.ACTION_SENDTO);
        putPhoto(intent);
        // The resource is picked by milestone and then formatted with it; for example, milestone 5
        // gives milestone_share_content formatted with 5.
        String shareText = getString(getMilestoneShareContent(photoTable.getMilestone()), photoTable.getMilestone());
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    @Override
    protected Intent setupDefaultShareIntent(Intent intent) {
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);
        putPhoto(intent);
        String shareText = getString(getMilestoneShareContent(photoTable.getMilestone()), photoTable.getMilestone());
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }
    
    /**
     * Puts the photo in as a content Uri of PhotoFileProvider that the receiver may read: the file
     * itself is private to the app.
     */
    private void putPhoto(Intent intent) {
        // Only the file's name goes into the Uri path, not its directory, after the provider's
        // authority.
        Uri photo = Uri.parse("content://" + PhotoFileProvider.getAuthority(this) + "/" + babyPhoto.getName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The grant covers the clip, which only ACTION_SEND gets from the stream by itself.
        intent.setClipData(ClipData.newRawUri(null, photo));
        intent.putExtra(Intent.EXTRA_STREAM, photo);
    }

    /**
     * Hashtag by milestone: 0 gives the newborn tag and 1 the singular month formatted with 1. Any
     * value of 12 or more uses the plus tag fixed at 12, so 15 gives the 12-plus tag. Any other
     * value, such as 5, uses the plural tag with that value.
     */
    protected String getMilestoneShareText(int milestone) {
        return milestone == 0 ?
                getString(R.string.milestone_newborn_hashtag)
                : milestone == 1 ? 
                String.format(getString(R.string.month_milestone_hashtag), milestone)
                : milestone >= 12 ? String.format(getString(R.string.months_milestone_plus_hashtag), 12)
                : String.format(getString(R.string.months_milestone_hashtag), milestone);
    }

    /** Picks the share text by milestone: 0 gives the newborn text, 1 the singular month, any other the plural. */
    private int getMilestoneShareContent(int milestone) {
        return milestone == 0 ? R.string.milestone_share_content_newborn
                : milestone == 1 ? R.string.milestone_share_content_one_month : R.string.milestone_share_content;
    }

    protected String createHashtagShareText() {
        // Joins the fixed hashtags and the milestone hashtag with one space.
        return getString(R.string.share_hashtags) + " " +  getMilestoneShareText(photoTable.getMilestone());
    }
}
