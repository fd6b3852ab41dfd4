/*
 * Wraps a drawable as a sticker whose size is the drawable's intrinsic size; StickerBase's matrix
 * places and scales it.
 */
package com.jalnonia.autocutout.backgroundchanger.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws its drawable at the drawable's intrinsic size.
 */
public class StickerItem extends Sticker {

    private final Drawable drawable;

    public StickerItem(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size returns -1, which gives a negative box.
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Bounds are set on every draw so the drawable fills the content box before the matrix is
        // applied.
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
        this.drawable.draw(canvas);
    }
}
