/*
 * Changes the view's own translation, scale and rotation from raw screen touches. ACTION_DOWN
 * starts a drag. A second finger switches to a pinch that stays on until the next ACTION_DOWN, so
 * lifting one finger mid-pinch does not start a drag. The pinch works from the scale, rotation,
 * spacing and angle saved when the second finger went down, not from the last move, so small
 * errors do not add up.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on: one finger drags it, two fingers scale and rotate it. Screen
 * (raw) coordinates are used, since the view's own coordinates move with it.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                startDistance = distance(event);
                startAngle = angle(event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    // For example, scale 1 with fingers 100 px apart, now 150 apart, gives 1.5. It
                    // is applied to both axes, so the aspect is kept.
                    float scale = startScale * distance(event) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // atan2 gives the angle of the line between the fingers, here in degrees;
                    // turning that line by 30 degrees turns the view by 30.
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }
}
