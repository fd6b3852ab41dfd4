/*
 * Drives EraseActivity under Robolectric on a generated photo and checks the working bitmap's
 * alpha, the history buttons, the dialogs and the bitmap handed to the editor. Touches go through
 * the image view's own matrix, so each one lands on a chosen bitmap pixel. The helpers build raw
 * MotionEvents, add the finger offset the activity lifts points by, and idle the main looper after
 * each step so posted work has run before asserting. Each test starts from a fresh activity built
 * in startAsPicked.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.jalnonia.autocutout.backgroundchanger.view.TouchImageView;

import config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {
    EraseActivity act;
    TouchImageView view;

    // A 400x200 photo, shown at 320x160: grey up to x 160, reddish grey (30 off) to 240, then blue.
    @Before
    public void startAsPicked() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        p.setColor(Color.rgb(100, 100, 100));
        c.drawRect(0, 0, 200, 200, p);
        p.setColor(Color.rgb(130, 100, 100));
        c.drawRect(200, 0, 300, 200, p);
        p.setColor(Color.BLUE);
        c.drawRect(300, 0, 400, 200, p);
        // The photo is written as a PNG temp file and passed to the activity as the intent's file
        // URI.
        File f = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(f);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class).setData(Uri.fromFile(f));
        // setup() runs the activity up to visible, so the views are laid out and the image is
        // already fitted when tests begin.
        act = Robolectric.buildActivity(EraseActivity.class, i).setup().get();
        view = act.findViewById(R.id.drawingImageView);
    }

    /** A touch event; xy holds x and y for each finger. */
    static MotionEvent ev(int action, float... xy) {
        // Pointer ids run 0 to n-1 in order. For POINTER_DOWN and POINTER_UP the caller must OR
        // the pointer index into action, as the tests do with ACTION_POINTER_INDEX_SHIFT.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int k = 0; k < n; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = xy[2 * k];
            coords[k].y = xy[2 * k + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Touches the screen where the displayed image shows pixel (x, y), `shift` px lower.
    void touch(int action, float x, float y, float shift) {
        float[] pt = {x, y};
        // Maps the image pixel to view coordinates with the current matrix, so it stays right
        // after zooming or panning; at the fitted 0.8 scale, pixel x 100 lands 80 px right of the
        // image's left edge.
        view.getImageMatrix().mapPoints(pt);
        // The finger goes shift px below the target so that, once the activity lifts the point,
        // the stroke lands on the pixel.
        view.dispatchTouchEvent(ev(action, pt[0], pt[1] + shift));
    }

    void stroke(float x0, float x1, float y, float shift) {
        touch(MotionEvent.ACTION_DOWN, x0, y, shift);
        // Moves every 5 image px from x0 to x1, reaching x1 itself when the span is a multiple of
        // 5.
        for (float x = x0; x <= x1; x += 5) touch(MotionEvent.ACTION_MOVE, x, y, shift);
        touch(MotionEvent.ACTION_UP, x1, y, shift);
    }

    void stroke(float x0, float x1, float y) {
        // 250 px is the shift at which strokes land on the given row with the bars untouched,
        // which the tests below rely on.
        stroke(x0, x1, y, 250);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y, 66);
        touch(MotionEvent.ACTION_UP, x, y, 66);
        // Runs main-looper work due within 300 ms, so a fill the tap schedules has finished before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    void click(int id) {
        act.findViewById(id).performClick();
        // Idles so work posted by the click has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int alpha(int x, int y) {
        return Color.alpha(act.currentBitmap.getPixel(x, y));
    }

    void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eraseStrokeClearsUnderTheCursorWithTheBarsWidthAndOffset() {
        ((SeekBar) act.findViewById(R.id.offsetSeekBar)).setProgress(100);
        ((SeekBar) act.findViewById(R.id.widthSeekBar)).setProgress(0); // brush 20 px
        // At offset 100, a finger 100 px below puts the stroke on row 40. The brush reaches row 40
        // but not row 60, 20 px away.
        stroke(20, 100, 40, 100);
        assertEquals(0, alpha(60, 40));
        assertEquals(255, alpha(60, 60));
        // The cursor ring is drawn where the stroke ended, 100 px above the finger.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        act.findViewById(R.id.brushContainingView).draw(new Canvas(shot));
        float[] end = {100, 40};
        view.getImageMatrix().mapPoints(end);
        // A point 10 px right of the stroke's end lies on the ring of the 20 px brush, while the
        // finger's spot 100 px lower has nothing drawn.
        assertTrue(Color.alpha(shot.getPixel((int) end[0] + 10, (int) end[1])) > 0);
        assertEquals(0, Color.alpha(shot.getPixel((int) end[0] + 10, (int) end[1] + 100)));
    }

    @Test
    public void restoreStrokeBringsBackTheOriginalUnderAGreenOverlay() {
        stroke(20, 100, 40);
        click(R.id.restoreBtn);
        int tinted = act.currentBitmap.getPixel(60, 40);
        // An erased pixel shows the original tinted green, with green over red by more than 100.
        assertTrue(Color.green(tinted) > Color.red(tinted) + 100);
        stroke(20, 100, 40);
        // Restoring gives back the exact original grey, with no tint left.
        assertEquals(Color.rgb(100, 100, 100), act.currentBitmap.getPixel(60, 40));
    }

    @Test
    public void autoTapClearsTheSimilarAreaAndTheThresholdBarRedoesIt() {
        click(R.id.targetAreaBtn);
        // A tap in the grey part clears the whole grey area, far corners such as (150, 5)
        // included, but stops at x 200, where red is 30 higher.
        tap(50, 80);
        assertEquals(0, alpha(50, 80));
        assertEquals(0, alpha(150, 5));
        assertEquals(255, alpha(200, 80));
        SeekBar bar = act.findViewById(R.id.thresholdSeekBar);
        bar.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // At the wider threshold the reddish band at x 200 clears too, while x 280 stays.
        assertEquals(0, alpha(200, 80));
        assertEquals(255, alpha(280, 80));
        // The redo replaces the tap's history entry rather than adding one.
        assertEquals(1, act.modes.size());
    }

    // Puts a finger down and draws a lasso around the rectangle in 16 moves, without lifting.
    void lasso(float x0, float y0, float x1, float y1) {
        // The fifth corner repeats the first, so the path closes back where it began.
        float[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}, {x0, y0}};
        touch(MotionEvent.ACTION_DOWN, x0, y0, 250);
        for (int k = 1; k < corners.length; k++)
            for (float t = 0.25f; t <= 1; t += 0.25f)
                touch(MotionEvent.ACTION_MOVE, corners[k - 1][0] + (corners[k][0] - corners[k - 1][0]) * t,
                        corners[k - 1][1] + (corners[k][1] - corners[k - 1][1]) * t, 250);
    }

    @Test
    public void lassoKeepsOnlyTheInsideWithSoftenedEdges() {
        click(R.id.softEdge);
        click(R.id.lassoBtn);
        lasso(40, 40, 120, 120);
        touch(MotionEvent.ACTION_UP, 40, 40, 250);
        assertEquals(255, alpha(80, 80));
        assertEquals(0, alpha(200, 80));
        int edge = alpha(42, 80);
        // Pixel (42, 80), 2 px inside the lasso's left side, is only partly transparent because of
        // the softening.
        assertTrue(edge > 0 && edge < 255);
        // Undo and redo replay the cut with the same soft edge.
        click(R.id.undoBtn);
        click(R.id.redoBtn);
        assertEquals(edge, alpha(42, 80));
    }

    @Test
    public void lassoLeftForASecondFingerIsNotPartOfTheNextCut() {
        click(R.id.lassoBtn);
        lasso(200, 40, 280, 120);
        float[] pt = {280, 120};
        view.getImageMatrix().mapPoints(pt);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // A second finger lands 100 px right of the first, at the end of the first loop, and lifts
        // again.
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | second, pt[0], pt[1] + 250, pt[0] + 100, pt[1] + 250));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | second, pt[0], pt[1] + 250, pt[0] + 100, pt[1] + 250));
        touch(MotionEvent.ACTION_UP, 280, 120, 250);
        lasso(40, 40, 120, 120);
        touch(MotionEvent.ACTION_UP, 40, 40, 250);
        // Only the second lasso counts: (80, 80) inside it stays, and (240, 80) inside the first
        // loop is cleared. Had the first loop been cut on its own, (80, 80) would be gone; had it
        // joined the second, (240, 80) would stay.
        assertEquals(255, alpha(80, 80));
        assertEquals(0, alpha(240, 80));
    }

    @Test
    public void zoomModePansAndPinchesStrokesStillLandAndFitGoesBack() {
        // In zoom mode one finger pans the image, as the move after the pinch shows.
        click(R.id.zoomBtn);
        float fitZoom = view.getCurrentZoom();
        PointF fit = view.getTransForm();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 110, 100));
        // Fingers 100 px apart around midpoint (160, 100) spread to 200 apart, so the zoom doubles
        // about (160, 100).
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | second, 110, 100, 210, 100));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 60, 100, 260, 100));
        // Lifting the second finger leaves finger 0 at (60, 100) as the pan start, so moving it to
        // (80, 120) pans by (20, 20).
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | second, 60, 100, 260, 100));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 80, 120));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 80, 120));
        assertEquals(2 * fitZoom, view.getCurrentZoom(), 1e-3);
        // Scaling about 160 doubles the distance from it, and the pan then adds 20.
        assertEquals(160 + (fit.x - 160) * 2 + 20, view.getTransForm().x, 1e-3);
        assertEquals(100 + (fit.y - 100) * 2 + 20, view.getTransForm().y, 1e-3);
        click(R.id.eraseBtn);
        // The stroke maps through the zoomed matrix, so it still lands on row 80 and leaves row
        // 110 alone.
        stroke(100, 140, 80);
        assertEquals(0, alpha(120, 80));
        assertEquals(255, alpha(120, 110));
        click(R.id.fitBtn);
        assertEquals(fitZoom, view.getCurrentZoom(), 1e-6);
        assertEquals(fit, view.getTransForm());
    }

    @Test
    public void undoRedoStepThroughStrokesAndResetRestoresThePhoto() {
        stroke(20, 100, 40);
        stroke(20, 100, 120);
        click(R.id.undoBtn);
        // Two undos remove both strokes and use up the history, which disables undo.
        click(R.id.undoBtn);
        assertEquals(255, alpha(60, 40));
        assertFalse(act.findViewById(R.id.undoBtn).isEnabled());
        click(R.id.redoBtn);
        // Redo brings back only the first stroke.
        assertEquals(0, alpha(60, 40));
        assertEquals(255, alpha(60, 120));
        click(R.id.resetBtn);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE); // "Yes"
        assertEquals(255, alpha(60, 40));
    }

    @Test
    public void bgButtonsChangeWhatShowsBehind() {
        click(R.id.bg_button);
        assertEquals(View.VISIBLE, act.findViewById(R.id.bg_buttons).getVisibility());
        int[][] pairs = {{R.id.tans_gray_button, R.drawable.pattern1}, {R.id.white_button, R.drawable.white_pattern},
                {R.id.gray_button, R.drawable.gray_pattern}, {R.id.black_button, R.drawable.black_pattern},
                {R.id.trans_button, R.drawable.pattern}};
        View box = act.findViewById(R.id.imageViewContainer);
        for (int[] pair : pairs) {
            click(pair[0]);
            // getCreatedFromResId tells which resource the background drawable was made from.
            assertEquals(pair[1], shadowOf(box.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        click(R.id.backBtn);
        // The click only opens a confirm dialog; the activity stays until the positive button is
        // pressed.
        assertFalse(act.isFinishing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void doneHandsTheFullSizeCutOutToTheEditor() throws Exception {
        stroke(20, 100, 40);
        click(R.id.ivEraseDone);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please Wait..", message.getText().toString());
        Intent next = null;
        // Up to 500 rounds of a 10 ms sleep and a looper idle, 5 s in all, because real time must
        // pass for work done off the main looper. The loop stops once an activity has been
        // started.
        for (int k = 0; k < 500 && next == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(act).getNextStartedActivity();
        }
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the photo's full 400 x 200 size, not the 320 x 160 shown.
        assertEquals(400, AppConfig.editBitmap.getWidth());
        assertEquals(200, AppConfig.editBitmap.getHeight());
        // (75, 50), 10 px below the stroke's row, is inside the default brush; (75, 150) is far
        // from it.
        assertEquals(0, Color.alpha(AppConfig.editBitmap.getPixel(75, 50)));
        assertEquals(255, Color.alpha(AppConfig.editBitmap.getPixel(75, 150)));
    }

    @Test
    public void colorsMatchUsesTheThresholdPerChannelAndNeverTransparent() {
        act.colorThreshold = 25;
        // Red and green both differ by exactly 25, which still matches; a difference of 26 on blue
        // does not.
        assertTrue(act.colorsMatch(Color.rgb(100, 100, 100), Color.rgb(125, 75, 100)));
        assertFalse(act.colorsMatch(Color.rgb(100, 100, 100), Color.rgb(100, 100, 126)));
        // Alpha is not compared, so a partly transparent pixel matches its opaque colour. A fully
        // transparent one matches nothing, not even another transparent pixel.
        assertTrue(act.colorsMatch(Color.argb(40, 100, 100, 100), Color.rgb(100, 100, 100)));
        assertFalse(act.colorsMatch(Color.BLACK, Color.TRANSPARENT));
        assertFalse(act.colorsMatch(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test
    public void fillStaysInsideTheBitmapAndIgnoresTapsOffItOrOnClearedPixels() {
        click(R.id.targetAreaBtn);
        // Pixel y -30 is above the bitmap, so the tap does nothing and leaves no history.
        tap(50, -30);
        assertFalse(act.findViewById(R.id.undoBtn).isEnabled());
        tap(50, 80);
        // The second tap lands on pixels the first cleared, so it adds no entry.
        tap(50, 80);
        assertEquals(1, act.modes.size());
        // A fresh list, so only points from the fill below are checked.
        act.currentPoints = new Vector<>();
        Bitmap small = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.RED);
        // The whole 6 x 4 bitmap matches, so the fill runs into every edge. It must record no
        // point outside the bitmap and clear every pixel.
        act.floodFill(small, new Point(3, 2), Color.RED, Color.TRANSPARENT);
        for (Point p : act.currentPoints) assertTrue(p.x >= 0 && p.x < 6 && p.y >= 0 && p.y < 4);
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 4; y++) assertEquals(0, small.getPixel(x, y));
    }

    @Test
    public void historyKeepsTenEntriesAndBakesInOlderOnes() {
        ((SeekBar) act.findViewById(R.id.widthSeekBar)).setProgress(0); // brush 20 px
        // Rows 5, 19 and so on up to 145 are 14 px apart, so with the 20 px brush no stroke
        // reaches the row checked for the next.
        for (int k = 0; k < 11; k++) stroke(20, 100, 5 + k * 14);
        for (int k = 0; k < 11; k++) click(R.id.undoBtn);
        // Ten entries are kept, so undo is disabled once those ten are undone.
        assertFalse(act.findViewById(R.id.undoBtn).isEnabled());
        // The first stroke, pushed out of the history, stays erased, while the second is undone.
        assertEquals(0, alpha(60, 5));
        assertEquals(255, alpha(60, 19));
        // Leaving restore mode takes its green overlay away, with no history left too.
        click(R.id.restoreBtn);
        click(R.id.eraseBtn);
        assertEquals(0, alpha(60, 5));
    }

    @Test
    public void photoThatCannotBeReadToastsAndCloses() throws Exception {
        File f = File.createTempFile("broken", ".png");
        // Plain text bytes under a .png name, so decoding fails.
        Files.write(f.toPath(), "not an image".getBytes());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class).setData(Uri.fromFile(f));
        assertTrue(Robolectric.buildActivity(EraseActivity.class, i).setup().get().isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }
}
