/*
 * Supplies one lazily built Picasso instance whose OkHttp downloader has a disk cache of about 9.6
 * MB.
 */
package com.fenvetix.calendarapp.util;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoCache {
  /**
   * The size is in bytes.
   */
  private static final int CACHE_MAX_SIZE = 9600000;
  
  private static Picasso picassoInstance = null;
  
  private static Picasso instantiate(final Context context) {
    picassoInstance = new Picasso
        .Builder(context)
        .downloader(new OkHttpDownloader(context, CACHE_MAX_SIZE))
        .build()
        ;
    return picassoInstance;
  }


  public static Picasso get(final Context context) {
    // The context is used only on the first call; later calls return the stored instance and
    // ignore their context.
    return (picassoInstance == null) ? instantiate(context) : picassoInstance;
  }

}
