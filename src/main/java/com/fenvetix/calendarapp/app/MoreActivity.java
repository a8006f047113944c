/*
 * Shows a themed list of extra entries built from three parallel string arrays: titles, targets
 * and icon names, all picked through ThemeConfig. Tapping an entry opens a prefilled email
 * chooser, the about screen, a configured apps screen or a web page, depending on that entry's
 * target string. MoreAdapter is both the list adapter and the click listener, and it reads the
 * outer activity's arrays, so onCreate must fill them before it creates the adapter. Each row icon
 * is a state list built from two drawables whose names follow a fixed pattern.
 */
package com.fenvetix.calendarapp.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvetix.calendarapp.R;

public class MoreActivity extends BaseActivity {

    private Resources resources;
    private String[] titles;
    private String[] urls;
    private String[] icons;

    ThemeConfig themeConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        themeConfig = ThemeConfig.getInstance();
        // The cast needs the themed background resource to be a bitmap, because only a
        // BitmapDrawable can repeat as a tile in both directions.
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(themeConfig.drawable.background_tile);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        final FrameLayout frame = (FrameLayout) findViewById(android.R.id.content);
        // Child 0 of the content frame is the root view inflated from R.layout.more, so this must
        // come after setContentView.
        frame.getChildAt(0).setBackgroundDrawable(d);

        resources = getResources();
        // The three arrays are read by the same row position, and titles alone sets how many rows
        // the adapter shows.
        titles = resources.getStringArray(themeConfig.array.more_titles);
        urls = resources.getStringArray(themeConfig.array.more_urls);
        icons = resources.getStringArray(themeConfig.array.more_icons);
        ListView list = (ListView) findViewById(android.R.id.list);
        MoreAdapter adapter = new MoreAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs on every resume, not just on creation, so coming back from an opened entry
        // counts as another page view.
        trackView();
    }

    void trackView() {
        TrackingHelper trackingHelper = TrackingHelper.getInstance();
        trackingHelper.trackOmniturePage(TrackingHelper.omnitureChannel + " | More Page", null);
        trackingHelper.trackFlurryEvent("morePage", true, null);
    }
    
    /**
     * Builds the row icon from two drawables named "icn_more_" plus the icon name, with suffix
     * "_default" or "_pressed"; for icon name "share" these are icn_more_share_default and
     * icn_more_share_pressed. It returns null only when the position is past the icons array.
     * Otherwise it returns a StateListDrawable, which is empty if neither drawable exists.
     */
    private Drawable getItemIcon(int position) {
        if (position >= icons.length) {
            return null;
        }

        String baseResourceName = "icn_more_" + icons[position];
        String packageName = getPackageName();
        String resValueString;
        
        resValueString = baseResourceName + "_default";
        // getIdentifier gives 0 for a missing name, and getDrawable then throws NotFoundException,
        // which is caught so that variant stays null.
        int itemIconId = resources.getIdentifier(resValueString, "drawable", packageName);
        Drawable itemIcon = null;
        try {
            itemIcon = resources.getDrawable(itemIconId);
        } catch (Resources.NotFoundException e) {
        }

        resValueString = baseResourceName + "_pressed";
        int itemIconPressedId = resources.getIdentifier(resValueString, "drawable", packageName);
        Drawable itemIconPressed = null;
        try {
            itemIconPressed = resources.getDrawable(itemIconPressedId);
        } catch (Resources.NotFoundException e) {
        }

        // A state list uses the first entry whose states match, so the empty default set is added
        // last; added first, it would match every state and hide the pressed image.
        StateListDrawable itemSel = new StateListDrawable();
        if (itemIconPressed != null) {
            itemSel.addState(new int[] { android.R.attr.state_checked }, itemIconPressed);
            itemSel.addState(new int[] { android.R.attr.state_pressed }, itemIconPressed);
            itemSel.addState(new int[] { android.R.attr.state_selected }, itemIconPressed);
        }
        if (itemIcon != null) {
            itemSel.addState(new int[] {}, itemIcon); // default state
        }
        return itemSel;
    }

    public class MoreAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public MoreAdapter(Context context) {
            // ArrayAdapter inflates more_item for each row and puts that row's title in the
            // more_item_header text view.
            super(context, R.layout.more_item, R.id.more_item_header, titles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class handles view reuse and the title text, so this method only adds the
            // icon.
            View v = super.getView(position, convertView, parent);
            ImageView itemIconView = (ImageView) v.findViewById(R.id.more_item_icon);
            Drawable itemIcon = getItemIcon(position);
            // A null icon, meaning no icons entry for this row, leaves the image view as it is.
            if (itemIcon != null) {
                itemIconView.setImageDrawable(itemIcon);
            }
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The target string picks the action: a "mailto:" prefix, the exact words "about" or
            // "more_apps", and anything else is passed on as a web URL.
            if(urls[position].startsWith("mailto:")) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // Removing the scheme prefix leaves just the recipient, which goes in as a
                // one-element array as EXTRA_EMAIL expects.
                String recipient = urls[position].replace("mailto:", "");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(themeConfig.string.more_feedback_subject));
                // The body format string gets three values: the app version text, the OS release
                // and the device model. Then every "<br/>" tag, with any spaces before the slash,
                // becomes a newline, so "<br />" and "<br/>" both turn into line breaks.
                String emailBody = resources.getString(themeConfig.string.more_feedback_body,
                        ResourceHelper.getVersionText(MoreActivity.this, (BaseApplication) MoreActivity.this.getApplication()),
                        Build.VERSION.RELEASE,
                        Build.MODEL).replaceAll("<br */>", "\n");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                startActivity(Intent.createChooser(emailIntent, resources.getString(themeConfig.string.more_feedback_choice)));
            } else if(urls[position].equals("about")) {
                Intent i = new Intent(getBaseContext(), AboutActivity.class);
                MoreActivity.this.startActivity(i);
            } else if(urls[position].equals("more_apps")) {
                // The target class comes from ClassConfig, so each app setup can choose its own
                // screen.
                Intent i = new Intent(getBaseContext(), ClassConfig.getInstance().more_apps_activity_class);
                startActivity(i);
            } else {
                Intent i = new Intent(getBaseContext(), WebContentActivity.class);
                // The entry's target string is passed under the key "url".
                i.putExtra("url", urls[position]);
                startActivity(i);
            }
        }

    }

}
