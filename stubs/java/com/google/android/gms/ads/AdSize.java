// Stand-in for Google Play services ads (com.google.android.gms.ads), which no package registry
// serves: the size of an ad slot in dp.
package com.google.android.gms.ads;

public final class AdSize {

    private final int mWidth;

    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
