/*
 * Paints a guide for the current tool over the image from fields the owner sets, and onDraw picks
 * what to draw from mode. startLasso and moveLasso grow the lasso path and redraw. Setting mode,
 * centre, radius or offset does not redraw by itself, so after changing them the owner must
 * invalidate the view.
 */
package com.jalnonia.autocutout.backgroundchanger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the image; touches pass through to the image below. Mode 0 draws nothing, 1 the
 * brush circle, 2 the auto-mode target and 3 the lasso. The brush and lasso are drawn offset px
 * above the finger, where the strokes land.
 */
public class BrushView extends View
{
    /**
     * Screen coordinates of the finger; offset is subtracted from y so the guide sits where the
     * stroke lands.
     */
    public float offset , centerX , centerY , radius;
    public Path lassoPath = new Path();
    int mode = 1;
    Paint paint;

    public BrushView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void startLasso(float xPos , float yPos)
    {
        // Reset drops the previous loop, so each lasso starts from the new touch point.
        lassoPath.reset();
        lassoPath.moveTo(xPos, yPos - offset);
        invalidate();
    }

    public void moveLasso(float xPos , float yPos)
    {
        lassoPath.lineTo(xPos, yPos - offset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cursorY = centerY - offset;
        if(mode == 1)
        {
            // For example, a finger at (100, 300) with offset 250 and radius 10 gives a ring of
            // radius 10 around (100, 50).
            canvas.drawCircle(centerX, cursorY, radius, paint);
        }
        else if(mode == 2)
        {
            // An auto tap fills topMargin (66 dp, as EraseActivity measures it) above the finger,
            // not offset, so the target marks that point.
            float targetY = centerY - (int) getResources().getDisplayMetrics().density * 66;
            // A 20 px ring with a 60 px cross through its centre.
            canvas.drawCircle(centerX, targetY, 20, paint);
            canvas.drawLine(centerX - 30, targetY, centerX + 30, targetY, paint);
            canvas.drawLine(centerX, targetY - 30, centerX, targetY + 30, paint);
        }
        else if(mode == 3)
        {
            canvas.drawPath(lassoPath, paint);
        }
    }
}
