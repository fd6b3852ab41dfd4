/*
 * Every position query maps the content box through the one matrix, so bounds, corners, centre,
 * angle and hit testing always match what draw puts on screen. Subclasses supply only the size and
 * the drawing of their content in their own coordinates.
 */
package com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker whose content box (0, 0, width, height) is placed on the view by its matrix. Moving,
 * zooming and rotating only change the matrix.
 */
public abstract class StickerBase {

    protected final Matrix matrix = new Matrix();
    public boolean selected;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content in its own box, before the matrix is applied.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // save and restore keep the sticker's matrix from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.concat(this.matrix);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        // The live matrix, not a copy: callers move, zoom or rotate the sticker by changing it.
        return this.matrix;
    }

    /**
     * The axis-aligned rect on the view around the placed box.
     */
    public RectF getBounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        // For a rotated sticker this rect is larger than the box: a 100x100 box turned 45 degrees
        // spans about 141x141.
        this.matrix.mapRect(r);
        return r;
    }

    /**
     * Rotation in degrees, from -180 to 180.
     */
    public float getAngle() {
        float[] v = new float[9];
        this.matrix.getValues(v);
        // With uniform scale s and rotation a, these two entries are s·sin a and s·cos a, so the
        // scale cancels in atan2.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /**
     * Maps the point back into the content box, so a rotated sticker is hit only inside its
     * rotated box.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    /**
     * The box corners on the view: top-left, top-right, bottom-right, bottom-left, as x, y pairs.
     */
    public float[] getCorners() {
        float[] pts = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        this.matrix.mapPoints(pts);
        return pts;
    }

    public float[] getCenter() {
        // The box centre, mapped like the corners; zooming uses it as its pivot.
        float[] c = {getWidth() / 2f, getHeight() / 2f};
        this.matrix.mapPoints(c);
        return c;
    }
}
