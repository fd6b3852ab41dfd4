/*
 * Keeps its own scale-and-translate matrix as the only record of where the image sits. fitToScreen
 * sets it, touches post scales and translations onto it, and every change is pushed with
 * setImageMatrix. getTransForm and getCurrentZoom read the same matrix back. Only uniform scales
 * and translations are ever applied, so MSCALE_X alone is the zoom.
 */
package com.jalnonia.autocutout.backgroundchanger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose image matrix maps the bitmap to the screen, so a touch maps to a pixel as
 * (x - getTransForm().x) / getCurrentZoom(). With pan on, one finger drags the image; two fingers
 * always pinch-zoom about their midpoint.
 */
public class TouchImageView extends ImageView
{
    Matrix matrix = new Matrix();
    float[] values = new float[9];
    boolean pan;
    /**
     * Last finger position seen, used as the start of the next pan step.
     */
    PointF last = new PointF();
    /**
     * Finger spacing at the previous two-finger event; each move scales by its ratio to this.
     */
    float lastSpacing;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setPan(boolean pan)
    {
        this.pan = pan;
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        // Refits on every new bitmap. fitToScreen returns early until the view has a size, and
        // onSizeChanged then fits it.
        fitToScreen();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToScreen();
    }

    /** Scales the image uniformly to fit the view, centred. */
    public void fitToScreen()
    {
        Drawable drawable = getDrawable();
        if(drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        float imageWidth = drawable.getIntrinsicWidth() , imageHeight = drawable.getIntrinsicHeight();
        // For example, a 400x200 image in a 320x400 view gives min(0.8, 2) = 0.8. It is shown
        // 320x160 and moved down (400 - 160) / 2 = 120.
        float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    public PointF getTransForm()
    {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public float getCurrentZoom()
    {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private float spacing(MotionEvent event)
    {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() > 1)
                {
                    float spacing = spacing(event);
                    // Skips a spacing of 0, with both fingers on one point, which would give an
                    // infinite scale.
                    if(lastSpacing > 0)
                    {
                        float scale = spacing / lastSpacing;
                        // Scaling about the midpoint keeps the image point under it still; fingers
                        // going from 100 to 200 px apart double the zoom.
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpacing = spacing;
                }
                else if(pan)
                {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                }
                // Updated even with pan off, so turning pan on mid-gesture does not jump.
                last.set(event.getX(), event.getY());
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carries on from a finger that stays down, so a pan after a pinch does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }
}
