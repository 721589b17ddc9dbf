/*
 * Drawable that delegates drawing to an inner drawable set later, and draws nothing until then.
 */
package com.pritatix.sdk.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder drawable that draws the image set later (e.g. once downloaded).
 */
public class URLDrawable extends Drawable {
    private Drawable mDrawable;

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filter are ignored, and opacity is always reported as translucent, whatever
     * the inner drawable is.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
