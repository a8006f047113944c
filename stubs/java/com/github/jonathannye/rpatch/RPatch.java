// Stand-in for RPatch (com.github.jonathannye.rpatch), which no package registry serves:
// a drawable that fills its bounds with a resource image repeated across the width.
package com.github.jonathannye.rpatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RPatch extends Drawable {

    private final Drawable mImage;

    private int mRepeatFlags;

    public RPatch(Context context, int resId) {
        mImage = context.getResources().getDrawable(resId, context.getTheme());
        if (mImage instanceof BitmapDrawable) {
            ((BitmapDrawable) mImage).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Keeps the flags that say how the image repeats; this stand-in always repeats it across the
     * width.
     */
    public void setRepeatFlags(int flags) {
        mRepeatFlags = flags;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mImage.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        mImage.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return mImage.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mImage.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mImage.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
