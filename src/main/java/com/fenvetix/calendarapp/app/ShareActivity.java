/*
 * Abstract share screen that lets a subclass supply the content while this class handles layout,
 * click routing and tracking. onCreate binds the done button, thumbnail, caption and four share
 * buttons with their containers to this listener, may tile the action bar background, then calls
 * the subclass hooks for title, thumbnail and caption. onClick checks canShare, builds an Intent
 * through the matching subclass setup method (or a store link when the target package is absent),
 * launches it and then calls trackShare. The view fields are assigned in onCreate, so the styling
 * helpers work only after it has run.
 */
package com.fenvetix.calendarapp.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.calendarapp.R;
import com.github.jonathannye.rpatch.RPatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShareActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; the platform rejects the
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_share);

        done = (TextView) findViewById(R.id.done);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        caption = (TextView) findViewById(R.id.thumbnail_caption);

        instagram = (Button) findViewById(R.id.instagram_button);
        facebook = (Button) findViewById(R.id.facebook_button);
        email = (Button) findViewById(R.id.email_button);
        more = (Button) findViewById(R.id.more_button);

        // Both each container and its inner button are registered, and onClick matches either id,
        // so a tap anywhere in the row counts.
        findViewById(R.id.instagram_container).setOnClickListener(this);
        findViewById(R.id.facebook_container).setOnClickListener(this);
        findViewById(R.id.email_container).setOnClickListener(this);
        findViewById(R.id.more_container).setOnClickListener(this);

        instagram.setOnClickListener(this);
        facebook.setOnClickListener(this);
        email.setOnClickListener(this);
        more.setOnClickListener(this);
        done.setOnClickListener(this);

        // Subclasses can override shouldUseRPatch to return false and keep the theme's action bar
        // background.
        if (shouldUseRPatch()) {
            RPatch rPatch = new RPatch(this, R.drawable.share_topcloud_repeat_u);
            rPatch.setRepeatFlags(72);

            // getActionBar returns null when the theme has no action bar, so the background is set
            // only when one exists.
            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(rPatch);
            }
        }

        // These hooks run after every view field is bound, so overrides may use thumbnail and
        // caption directly.
        setActionBarTitle();
        setThumbnail();
        setCaption();
    }

    public static final String WEEK_EXTRA = "week_in_pregnancy";

    protected static final String TYPE_JPG = "image/jpeg";
    protected static final String TYPE_VIDEO = "video/*";

    protected static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    protected static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    protected static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * The target package name is appended to either prefix to form the store page address for that
     * app.
     */
    protected static final String PLAY_STORE_LINK = "market://details?id=";
    protected static final String WEB_LINK = "https://play.google.com/store/apps/details?id=";

    protected enum ShareType {
        INSTAGRAM, FACEBOOK, EMAIL, MORE
    }

    protected TextView done;

    protected ImageView thumbnail;
    protected TextView caption;

    protected Button instagram;
    protected Button facebook;
    protected Button email;
    protected Button more;

    protected abstract void setThumbnail();

    protected abstract void setCaption();

    protected abstract boolean canShare();

    /**
     * Each setup hook receives the Intent, already pinned to the target package for the two
     * app-specific cases, and returns the Intent that onClick then launches.
     */
    protected abstract Intent setupDefaultShareIntent(Intent intent);

    protected abstract Intent setupInstagramShareIntent(Intent intent);

    protected abstract Intent setupFacebookShareIntent(Intent intent);

    protected abstract Intent setupEmailShareIntent(Intent intent);

    /**
     * The event tag to be used when tracking this share event.
     *
     * @return the event tag name
     */
    protected abstract String getShareEventTag();

    /**
     * Hiding the container with GONE also removes its row from the layout.
     */
    protected void hideInstagram() {
        findViewById(R.id.instagram_container).setVisibility(View.GONE);
    }

    /**
     * Scans every installed application linearly and returns true on the first exact package-name
     * match; false if none matches. onClick may call it twice per tap.
     */
    private boolean isPackageInstalled(String inputPackage) {
        boolean found = false;
        List<ApplicationInfo> applications = getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo ainfo : applications) {
            if (ainfo.packageName.equals(inputPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, by closing the screen; any other item goes to the
        // superclass and its result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    protected void setActionBarTitle() {
        setTitle(getString(R.string.share));
    }

    protected boolean shouldUseRPatch() {
        return true;
    }

    /**
     * Uses the done field, so call only after onCreate has bound it.
     */
    protected void setDoneButtonBackground(int drawableResId) {
        done.setBackgroundDrawable(getResources().getDrawable(drawableResId));
    }

    /**
     * Applies one background selector and one text color state list to all four share buttons
     * alike.
     */
    protected void setShareButtonSelector(int shareButtonSelector, int shareTextSelector) {
        instagram.setBackgroundDrawable(getResources().getDrawable(shareButtonSelector));
        facebook.setBackgroundDrawable(getResources().getDrawable(shareButtonSelector));
        email.setBackgroundDrawable(getResources().getDrawable(shareButtonSelector));
        more.setBackgroundDrawable(getResources().getDrawable(shareButtonSelector));

        instagram.setTextColor(getResources().getColorStateList(shareTextSelector));
        facebook.setTextColor(getResources().getColorStateList(shareTextSelector));
        email.setTextColor(getResources().getColorStateList(shareTextSelector));
        more.setTextColor(getResources().getColorStateList(shareTextSelector));
    }

    @Override
    public void onClick(View v) {
        // Done is checked before canShare so the screen can always be closed, even when sharing is
        // not possible.
        if (v.getId() == R.id.done) {
            finish();
            return;
        }

        if (canShare()) {
            Intent intent = new Intent();
            try {
                if (v.getId() == R.id.instagram_container || v.getId() == R.id.instagram_button) {
                    // With the app installed, the Intent is pinned to its package; otherwise a
                    // VIEW Intent opens the store page, using the market scheme when the store app
                    // is installed and the web address when not.
                    if (isPackageInstalled(INSTAGRAM_PACKAGE_NAME)) {
                        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
                        intent = setupInstagramShareIntent(intent);
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse((isPackageInstalled(PLAY_STORE_PACKAGE_NAME) ? PLAY_STORE_LINK : WEB_LINK)
                                + INSTAGRAM_PACKAGE_NAME));
                    }

                    // If no activity resolves, ActivityNotFoundException skips trackShare and
                    // falls to the catch; the store fallback is still tracked as INSTAGRAM.
                    startActivity(intent);
                    trackShare(ShareType.INSTAGRAM);

                } else if (v.getId() == R.id.facebook_container || v.getId() == R.id.facebook_button) {
                    if (isPackageInstalled(FACEBOOK_PACKAGE_NAME)) {
                        intent.setPackage(FACEBOOK_PACKAGE_NAME);
                        intent = setupFacebookShareIntent(intent);
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse((isPackageInstalled(PLAY_STORE_PACKAGE_NAME) ? PLAY_STORE_LINK : WEB_LINK)
                                + FACEBOOK_PACKAGE_NAME));
                    }

                    startActivity(intent);
                    trackShare(ShareType.FACEBOOK);

                } else if (v.getId() == R.id.email_container || v.getId() == R.id.email_button) {
                    intent = setupEmailShareIntent(intent);
                    // Email and other shares use startActivityForResult with request code 0 rather
                    // than startActivity.
                    startActivityForResult(intent, 0);
                    trackShare(ShareType.EMAIL);

                } else {
                    // Any clicked id not matched above, in practice the more container or button,
                    // lands in the default share path.
                    intent = setupDefaultShareIntent(intent);
                    startActivityForResult(intent, 0);
                    trackShare(ShareType.MORE);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // A missing handler is reported the same way as canShare returning false.
                showCantShareError();
            }

        } else {
            showCantShareError();
        }
    }

    /**
     * Builds a map with the single key "shareType"; for example EMAIL gives {"shareType":
     * "Email"}. addCustomParams may extend or replace it before the event is sent under
     * getShareEventTag.
     */
    private void trackShare(ShareType shareType) {
        Map<String, String> tagParams = new HashMap<String, String>();
        switch (shareType) {
            case INSTAGRAM:
                tagParams.put("shareType", "Instagram");
                break;

            case FACEBOOK:
                tagParams.put("shareType", "Facebook");
                break;

            case EMAIL:
                tagParams.put("shareType", "Email");
                break;

            case MORE:
                tagParams.put("shareType", "More");
                break;
        }
        tagParams = addCustomParams(tagParams);
        TrackingHelper.getInstance().trackEvent(getShareEventTag(), tagParams, this);
    }

    protected abstract void showCantShareError();

    /**
     * Default returns the map unchanged; because the result replaces tagParams, an override may
     * add entries or return a different map.
     */
    protected Map<String, String> addCustomParams(Map<String, String> params) {
        return params;
    }
}
