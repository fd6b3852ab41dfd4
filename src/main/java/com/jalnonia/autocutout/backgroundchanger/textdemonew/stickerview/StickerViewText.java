/*
 * Keeps stickers in a list whose order is the drawing order, last on top, plus one current sticker
 * that gets the box and two round controls. A touch runs onDown, then the move cases, then onUp. A
 * mode field (none, drag or zoom) and flags for movement and zoom carry state between these steps
 * and decide which event is reported at the end. Zooming rebuilds the matrix from a copy taken
 * when the zoom began, so repeated moves don't add up error. Every callback leaves through
 * notifyListener, so subclasses can send it elsewhere.
 */
package com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds and draws stickers. A touch selects the topmost sticker under it and drags it; the
 * current sticker's top-left control deletes it and its bottom-right control zooms and rotates
 * it about its centre, as does a second finger. A down that hits nothing is not consumed, so it
 * reaches the views below.
 */
public class StickerViewText extends View {

    /**
     * Event codes passed to notifyListener. Subclasses switch on them, so the values must stay
     * distinct.
     */
    protected static final int EVENT_ADDED = 0;
    protected static final int EVENT_CLICKED = 1;
    protected static final int EVENT_DELETED = 2;
    protected static final int EVENT_DRAG_FINISHED = 3;
    protected static final int EVENT_TOUCHED_DOWN = 4;
    protected static final int EVENT_ZOOM_FINISHED = 5;
    protected static final int EVENT_DOUBLE_TAPPED = 6;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * Maximum milliseconds between the ups of two taps on the same sticker for them to count as a
     * double tap.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final List<StickerBase> stickers = new ArrayList<StickerBase>();
    private StickerBase currentSticker;
    /**
     * Whether the box and controls are drawn and can be hit; the current sticker can stay set
     * while this is false.
     */
    private boolean controlsShown = true;
    private StickerListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 12dp radius for drawing and hit-testing the controls; at density 3 that is 36 px.
     */
    private final float controlRadius;
    /**
     * Distance in px a finger can move from the down point and still count as a tap.
     */
    private final int touchSlop;

    private int mode = MODE_NONE;
    private boolean moved;
    private boolean zoomed;
    /**
     * downX/Y is where the gesture started, for the tap test. lastX/Y is the previous drag point,
     * so each move translates by the step since the last one.
     */
    private float downX, downY, lastX, lastY;
    private final Matrix startMatrix = new Matrix();
    /**
     * View-space pivot captured when the zoom starts; it stays fixed while the finger moves.
     */
    private float[] zoomCenter;
    private float startDistance, startAngle;
    /**
     * The sticker and event time of the last single tap, kept across gestures for double-tap
     * detection.
     */
    private StickerBase lastTapSticker;
    private long lastTapTime;

    public StickerViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.controlRadius = 12 * density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.boxPaint.setStyle(Paint.Style.STROKE);
        this.boxPaint.setStrokeWidth(2 * density);
        this.boxPaint.setColor(Color.WHITE);
        this.deletePaint.setColor(Color.RED);
        this.zoomPaint.setColor(Color.BLUE);
    }

    public void setOnStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the sticker in the view, scaled down to fit if it is larger, and makes it current.
     */
    public void addSticker(StickerBase sticker) {
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        Matrix m = sticker.getMatrix();
        m.reset();
        m.postTranslate((getWidth() - w) / 2f, (getHeight() - h) / 2f);
        // Before layout the view is 0x0, so the sticker is centred on the view's origin and not
        // scaled.
        if (getWidth() > 0 && getHeight() > 0 && (w > getWidth() || h > getHeight())) {
            // Example: in a 1080x1920 view, a 2000x500 sticker is first translated to (-460, 710).
            // It is then scaled by min(0.54, 3.84) = 0.54 about the view centre (540, 960), which
            // is already its own centre, so it ends 1080 wide.
            float scale = Math.min(getWidth() / w, getHeight() / h);
            m.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        // Added last, so it draws on top and wins hit tests.
        this.stickers.add(sticker);
        this.currentSticker = sticker;
        this.controlsShown = true;
        notifyListener(EVENT_ADDED, sticker);
        invalidate();
    }

    public StickerBase getCurrentSticker() {
        return this.currentSticker;
    }

    public int getStickerCount() {
        return this.stickers.size();
    }

    public void refresh() {
        // For callers that changed a sticker's matrix or content directly.
        invalidate();
    }

    /**
     * Leaves no sticker current, so no box or controls are drawn.
     */
    public void clearSelection() {
        // The sticker stays in the list and is still drawn; only its box and controls go.
        this.currentSticker = null;
        invalidate();
    }

    /**
     * Hides the box and controls until a sticker is touched again.
     */
    public void hideControls() {
        // While hidden, the controls can't be hit either, so a down on a corner drags the sticker
        // or misses instead of deleting or zooming.
        this.controlsShown = false;
        invalidate();
    }

    public void setLocked(boolean locked) {
        // Sets the same flag as hideControls, which a hit in onDown sets back to true. Dragging is
        // not blocked by it.
        this.controlsShown = !locked;
        invalidate();
    }

    /**
     * The one place callbacks leave the view; a subclass may route them to its own listener.
     */
    protected void notifyListener(int event, StickerBase sticker) {
        if (this.listener == null) {
            return;
        }
        switch (event) {
            case EVENT_ADDED:
                this.listener.onStickerAdded(sticker);
                break;
            case EVENT_CLICKED:
                this.listener.onStickerClicked(sticker);
                break;
            case EVENT_DELETED:
                this.listener.onStickerDeleted(sticker);
                break;
            case EVENT_DRAG_FINISHED:
                this.listener.onStickerDragFinished(sticker);
                break;
            case EVENT_TOUCHED_DOWN:
                this.listener.onStickerTouchedDown(sticker);
                break;
            case EVENT_ZOOM_FINISHED:
                this.listener.onStickerZoomFinished(sticker);
                break;
            case EVENT_DOUBLE_TAPPED:
                this.listener.onStickerDoubleTapped(sticker);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in list order, so later stickers cover earlier ones.
        for (StickerBase sticker : this.stickers) {
            sticker.draw(canvas);
        }
        if (this.currentSticker != null && this.controlsShown) {
            // The box is drawn through the four mapped corners, so it turns with the sticker
            // rather than showing the axis-aligned bounds.
            float[] c = this.currentSticker.getCorners();
            Path box = new Path();
            box.moveTo(c[0], c[1]);
            box.lineTo(c[2], c[3]);
            box.lineTo(c[4], c[5]);
            box.lineTo(c[6], c[7]);
            box.close();
            canvas.drawPath(box, this.boxPaint);
            // Delete control on the top-left corner and zoom control on the bottom-right, matching
            // the hit tests in onDown.
            canvas.drawCircle(c[0], c[1], this.controlRadius, this.deletePaint);
            canvas.drawCircle(c[4], c[5], this.controlRadius, this.zoomPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When onDown returns false for a miss, this view receives no further events of
                // that gesture.
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a zoom only if the first finger is already dragging or
                // zooming a sticker. The vector runs from pointer 0 to pointer 1 and the pivot is
                // the sticker centre.
                if (this.mode != MODE_NONE && event.getPointerCount() == 2) {
                    startZoom(event.getX(1), event.getY(1), event.getX(0), event.getY(0));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved stays true once the finger passes the slop on either axis, even if it
                // comes back, until the next down.
                if (Math.abs(x - this.downX) > this.touchSlop || Math.abs(y - this.downY) > this.touchSlop) {
                    this.moved = true;
                }
                if (this.mode == MODE_DRAG) {
                    // Each move adds only the step since the previous event: from (0,0), moves to
                    // (10,5) and then (12,8) translate by (10,5) and then (2,3).
                    this.currentSticker.getMatrix().postTranslate(x - this.lastX, y - this.lastY);
                    this.lastX = x;
                    this.lastY = y;
                    invalidate();
                } else if (this.mode == MODE_ZOOM) {
                    // With two fingers the second one turns and stretches about the first;
                    // with the control it is the finger about the sticker's centre.
                    if (event.getPointerCount() >= 2) {
                        // Pointer indices 0 and 1 match the pair startZoom measured, so the ratio
                        // to startDistance compares like with like.
                        zoomTo(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    } else {
                        zoomTo(x - this.zoomCenter[0], y - this.zoomCenter[1]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom; the rest of the gesture does nothing.
                this.mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event.getEventTime());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets only the mode and reports nothing; moved and zoomed are cleared by
                // the next down.
                this.mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private boolean onDown(float x, float y) {
        // All gesture state is reset here, so nothing from an earlier gesture carries over except
        // the last-tap record.
        this.mode = MODE_NONE;
        this.moved = false;
        this.zoomed = false;
        this.downX = x;
        this.downY = y;
        if (this.currentSticker != null && this.controlsShown) {
            float[] c = this.currentSticker.getCorners();
            // Delete is tested before zoom, so when the two controls overlap on a very small
            // sticker, delete wins.
            if (Math.hypot(x - c[0], y - c[1]) <= this.controlRadius) {
                StickerBase deleted = this.currentSticker;
                // The listener receives the sticker after it has left the list and stopped being
                // current.
                this.stickers.remove(deleted);
                this.currentSticker = null;
                notifyListener(EVENT_DELETED, deleted);
                invalidate();
                return true;
            }
            if (Math.hypot(x - c[4], y - c[5]) <= this.controlRadius) {
                float[] center = this.currentSticker.getCenter();
                // The finger is measured from the sticker centre: moving the control away from the
                // centre grows the sticker, and moving it around the centre turns it.
                startZoom(x, y, center[0], center[1]);
                return true;
            }
        }
        StickerBase hit = null;
        // Searched from the end, topmost first, stopping at the first hit. contains tests the
        // rotated box, so a point in the corner of the bounds outside that box misses.
        for (int i = this.stickers.size() - 1; i >= 0 && hit == null; i--) {
            if (this.stickers.get(i).contains(x, y)) {
                hit = this.stickers.get(i);
            }
        }
        if (hit == null) {
            // Returning false lets the touch go to the views below; currentSticker is left
            // unchanged.
            return false;
        }
        this.currentSticker = hit;
        this.controlsShown = true;
        this.mode = MODE_DRAG;
        this.lastX = x;
        this.lastY = y;
        // Touched-down fires on every hit, before the gesture is known to be a drag or a tap.
        notifyListener(EVENT_TOUCHED_DOWN, hit);
        invalidate();
        return true;
    }

    /**
     * Starts zooming the current sticker about its centre; (x, y) is the moving point and
     * (fromX, fromY) the point it is measured from.
     */
    private void startZoom(float x, float y, float fromX, float fromY) {
        this.mode = MODE_ZOOM;
        this.zoomed = true;
        // The centre is captured once; scaling and rotating about it leave it in place for the
        // whole zoom.
        this.zoomCenter = this.currentSticker.getCenter();
        this.startMatrix.set(this.currentSticker.getMatrix());
        this.startDistance = (float) Math.hypot(x - fromX, y - fromY);
        // The angle of the start vector; zoomTo subtracts it so only the change in angle is
        // applied.
        this.startAngle = (float) Math.toDegrees(Math.atan2(y - fromY, x - fromX));
    }

    private void zoomTo(float dx, float dy) {
        // Example: start distance 100 and the finger now 150 from the pivot at the same angle
        // gives scale 1.5 and angle 0, applied to the saved matrix.
        float scale = (float) Math.hypot(dx, dy) / this.startDistance;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - this.startAngle;
        Matrix m = this.currentSticker.getMatrix();
        // Starting from startMatrix each time makes the result depend only on where the finger is
        // now, not on the path it took.
        m.set(this.startMatrix);
        m.postScale(scale, scale, this.zoomCenter[0], this.zoomCenter[1]);
        m.postRotate(angle, this.zoomCenter[0], this.zoomCenter[1]);
    }

    private void onUp(long time) {
        StickerBase sticker = this.currentSticker;
        // Zoom takes priority over drag: a gesture that zoomed at all reports only zoom finished.
        if (this.zoomed) {
            notifyListener(EVENT_ZOOM_FINISHED, sticker);
        } else if (this.mode == MODE_DRAG && this.moved) {
            notifyListener(EVENT_DRAG_FINISHED, sticker);
        } else if (this.mode == MODE_DRAG) {
            notifyListener(EVENT_CLICKED, sticker);
            // The second tap of a double tap still sends its click first. The record is then
            // cleared, so a third quick tap starts a new pair instead of firing again.
            if (sticker == this.lastTapSticker && time - this.lastTapTime <= DOUBLE_TAP_TIMEOUT) {
                this.lastTapSticker = null;
                notifyListener(EVENT_DOUBLE_TAPPED, sticker);
            } else {
                this.lastTapSticker = sticker;
                this.lastTapTime = time;
            }
        }
        this.mode = MODE_NONE;
    }

    /**
     * Callbacks run synchronously inside onTouchEvent or addSticker, before those methods return.
     */
    public interface StickerListener {
        void onStickerAdded(StickerBase sticker);

        void onStickerClicked(StickerBase sticker);

        void onStickerDeleted(StickerBase sticker);

        void onStickerDragFinished(StickerBase sticker);

        void onStickerTouchedDown(StickerBase sticker);

        void onStickerZoomFinished(StickerBase sticker);

        void onStickerDoubleTapped(StickerBase sticker);
    }
}
