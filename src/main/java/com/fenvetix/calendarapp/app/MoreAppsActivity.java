/*
 * Builds a screen listing other apps from parallel string-array resources, one inflated row per
 * package name, and labels each row as installed or not. onCreate applies the theme backgrounds,
 * fills the rows and keeps them in mViews. onResume then rechecks each row's install state through
 * the package manager, so the labels refresh whenever the screen returns to the foreground.
 */
package com.fenvetix.calendarapp.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.app.TrackPageView;
import com.fenvetix.calendarapp.R;

import java.util.ArrayList;
import java.util.List;

@TrackPageView(flurryPage = "moreAppsPage",
				 omniturePage = "More Apps")
public class MoreAppsActivity extends BaseActivity {

	/**
	 * Rows in creation order; each row's tag holds its package name, which updateDisplay reads
	 * back.
	 */
	List<View> mViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		
		ThemeConfig themeConfig = ThemeConfig.getInstance();

		findViewById(R.id.top_strip).setBackgroundResource(themeConfig.drawable.background_header);
		
		Resources res = getResources();
		// The cast assumes the theme's tile resource is a bitmap; tiling it in both directions
		// lets it fill the container's parent at any size.
		BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(themeConfig.drawable.background_tile);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		LinearLayout container = (LinearLayout)findViewById(R.id.more_apps_container);
		((ViewGroup)container.getParent()).setBackgroundDrawable(drawable);
		
		// All six arrays are read with the same index, so each must have at least as many entries
		// as the package array or the loop throws ArrayIndexOutOfBoundsException.
		String[] packages = res.getStringArray(R.array.more_apps_package_name);
		String[] appNames = res.getStringArray(R.array.more_apps_app_name);
		String[] appDescs = res.getStringArray(R.array.more_apps_app_desc);
		String[] appIcons = res.getStringArray(R.array.more_apps_app_icon);
		final String[] playUrls = res.getStringArray(R.array.more_apps_app_url_google_play);
		final String[] amazonUrls = res.getStringArray(R.array.more_apps_app_url_amazon);
		
		mViews = new ArrayList<View>(packages.length);
		
		for (int i=0; i<packages.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.more_apps_item, null, true);
			
			final String packageName = packages[i];
			
			((TextView)view.findViewById(R.id.more_apps_app_name)).setText(appNames[i]);
			((TextView)view.findViewById(R.id.more_apps_desc)).setText(appDescs[i]);
			
			// Icon names are resolved at runtime with a prefix, so an entry x looks up the
			// drawable named moreapps_x in this app's package.
			int drawableId = res.getIdentifier("moreapps_" + appIcons[i], "drawable", getPackageName());

            ((ImageView)view.findViewById(R.id.more_apps_app_icon)).setImageResource(drawableId);

            view.setTag(packageName);
			final String playUrl = playUrls[i];
			final String amazonUrl = amazonUrls[i];
			
			view.findViewById(R.id.more_apps_app_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri;
					// Devices reporting that manufacturer get the alternate store URL as written;
					// all others get the store URL prefix with the package name appended.
					if (Build.MANUFACTURER.toUpperCase().equals("AMAZON")){
						uri = Uri.parse(amazonUrl);
					} else {
						uri = Uri.parse(playUrl + packageName);
					}
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);		            	
				}
			});
			
			mViews.add(view);
			container.addView(view);
		}
		
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		updateDisplay();
	}
	
    private void updateDisplay() {
    	for (View v :mViews) {
        	TextView isInstalled = (TextView)v.findViewById(R.id.more_apps_installed);
        	// The cast relies on onCreate having set a String package name as the tag on each row.
        	if (isAppInstalled((String)v.getTag())) {
        		isInstalled.setText(R.string.more_apps_installed);
        	} else {
        		isInstalled.setText(R.string.more_apps_not_installed);
        	}
    	}
    }
	
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Any package the package manager can describe counts as installed; only
	        // NameNotFoundException marks it missing.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}

}
