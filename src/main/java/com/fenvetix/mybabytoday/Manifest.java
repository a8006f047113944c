/*
 * Holds the name of the media content control permission as a string constant for code to use.
 */
package com.fenvetix.mybabytoday;

public final class Manifest
{
   public static final class permission
   {
      public static final java.lang.String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
   }
}
