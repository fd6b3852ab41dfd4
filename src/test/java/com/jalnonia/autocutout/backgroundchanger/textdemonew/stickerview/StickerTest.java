/*
 * Robolectric tests of the editing screen's text and picture stickers. Each test sets a small
 * green AppConfig.editBitmap, builds ImageEditActivity, and then drives it with button clicks and
 * with made-up MotionEvents sent to the frame or to the sticker view. The touch helpers give every
 * event an explicit time, so the gap between taps decides what counts as a double tap. Results are
 * read back through getCurrentSticker, the pickers' selectedPosition values, pixels drawn from a
 * sticker, and AppConfig.resultBitmap after save.
 */
package com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.Activity.ImageEditActivity;
import com.jalnonia.autocutout.backgroundchanger.R;
import com.jalnonia.autocutout.backgroundchanger.sticker.StickerViewTextnew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.editor.picker.ColorAdapter;
import app.editor.picker.ColorShadowAdapter;
import app.editor.picker.FontAdapter;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /**
     * Set by start(); JUnit makes a new test instance for each test, so no activity carries over.
     */
    private ImageEditActivity activity;
    private View frame;
    private StickerViewText textView;

    private void start() {
        // A static, so it is set again before every build; the test picture is 40×30 and fully
        // green.
        AppConfig.editBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppConfig.editBitmap.eraseColor(Color.GREEN);
        activity = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        // Runs the tasks setup posted to the main looper, so the views below are in their final
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        frame = activity.findViewById(R.id.main_fram);
        textView = activity.findViewById(R.id.sticker_view);
    }

    private TextSticker addText() {
        activity.findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects the text button to leave a TextSticker as the current sticker; anything
        // else throws ClassCastException.
        return (TextSticker) textView.getCurrentSticker();
    }

    private static boolean touch(View v, int action, float x, float y, long time) {
        // Every event gets down time 0 and the given event time, with meta state 0.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        // Returns whether the view consumed the event; several tests use this as a hit test.
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    private static void drag(View v, float x, float y, float toX, float toY, long time) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, time);
        // Move comes 10 ms after down and up 10 ms after that; a drag to the same point is a tap.
        touch(v, MotionEvent.ACTION_MOVE, toX, toY, time + 10);
        touch(v, MotionEvent.ACTION_UP, toX, toY, time + 20);
    }

    private static void doubleTap(View v, float[] p, long time) {
        drag(v, p[0], p[1], p[0], p[1], time);
        // Second tap starts 200 ms after the first: with time 1000 the taps run 1000–1020 and
        // 1200–1220, leaving 180 ms between the first up and the second down.
        drag(v, p[0], p[1], p[0], p[1], time + 200);
    }

    @Test
    public void textButtonAddsStickerThatDoubleTapEditsAndCancelKeeps() {
        start();
        TextSticker sticker = addText();
        assertEquals(1, textView.getStickerCount());
        // A new text sticker starts at font position 10, the same value ticks() reports later for
        // a fresh sticker.
        assertEquals(10, sticker.getFontPosition());
        // Width before any edit, kept to show that cancel leaves the sticker unchanged.
        int width = sticker.getWidth();

        doubleTap(frame, sticker.getCenter(), 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edtQuote);
        assertEquals("Double taps to edit !", edit.getText().toString());
        edit.setText("Hi");
        // The EditText was changed to "Hi", but btn_no must throw that away, so the width stays
        // the same.
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(width, sticker.getWidth());

        // Starts at 2000, well after the first pair, so the two double taps stay apart.
        doubleTap(frame, sticker.getCenter(), 2000);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtQuote)).setText("Hi");
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        // "Hi" is far shorter than the default text, so after btn_yes the sticker must shrink to
        // under a third of its width.
        assertTrue(sticker.getWidth() < width / 3);
    }

    @Test
    public void eachTextTabOpensItsPanelWhoseBackReturnsToTheTextOptions() {
        start();
        activity.findViewById(R.id.text).performClick();
        View options = activity.findViewById(R.id.layout_option_text);
        // Each pair is a tab button and the panel it opens.
        int[][] tabs = {{R.id.layout_text_style, R.id.panel_text_style}, {R.id.layout_text_color, R.id.panel_text_color},
                {R.id.layout_shadow, R.id.panel_shadow}, {R.id.layout_neon, R.id.panel_neon}, {R.id.layout_align, R.id.panel_align}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            ViewGroup panel = activity.findViewById(tab[1]);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(View.INVISIBLE, options.getVisibility());
            // The test relies on child 0 of each panel being its back control.
            panel.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, options.getVisibility());
            assertEquals(View.INVISIBLE, panel.getVisibility());
        }
        // With no text selected, align right shows the colours in place of the align panel.
        textView.clearSelection();
        activity.findViewById(R.id.layout_align).performClick();
        activity.findViewById(R.id.layout_align_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_text_color).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.panel_align).getVisibility());
    }

    /**
     * The tick shown in each picker, in the order style, colour, shadow, neon; -1 means no cell is
     * ticked.
     */
    private int[] ticks() {
        return new int[]{
                ((FontAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_style)).getAdapter()).selectedPosition,
                ((ColorAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_color)).getAdapter()).selectedPosition,
                ((ColorShadowAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_shadow)).getAdapter()).selectedPosition,
                ((ColorShadowAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_neon)).getAdapter()).selectedPosition};
    }

    @Test
    public void pickersStoreTheirPositionsOnStickerAndTicksFollowTheTouchedOne() {
        start();
        TextSticker first = addText();
        int[] lists = {R.id.rcv_text_style, R.id.rcv_text_color, R.id.rcv_text_shadow, R.id.rcv_text_neon};
        int[] cells = {R.id.imgFont, R.id.img_color_text, R.id.img_color_text, R.id.img_color_text};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = activity.findViewById(lists[i]);
            // List i gets a click on its cell at adapter position i + 1, giving font 1, colour 2,
            // shadow 3 and neon 4; findViewHolderForAdapterPosition returns null if that row is
            // not laid out.
            list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(cells[i]).performClick();
        }
        assertArrayEquals(new int[]{1, 2, 3, 4}, new int[]{first.getFontPosition(),
                first.getColorPosition(), first.getShadowPosition(), first.getNeonPosition()});

        float[] c = first.getCenter();
        // Lifts the first sticker 100 px so that later taps at c and at c[1] - 100 hit different
        // places.
        drag(frame, c[0], c[1], c[0], c[1] - 100, 0);
        TextSticker second = addText();
        float[] c2 = second.getCenter();
        drag(frame, c2[0], c2[1], c2[0], c2[1], 1000);
        // Selecting the new sticker shows its defaults: font 10 and no colour, shadow or neon.
        assertArrayEquals(new int[]{10, -1, -1, -1}, ticks());
        // Tapping the first sticker at its moved centre must bring back its stored positions in
        // all four pickers.
        drag(frame, c[0], c[1] - 100, c[0], c[1] - 100, 2000);
        assertSame(first, textView.getCurrentSticker());
        assertArrayEquals(new int[]{1, 2, 3, 4}, ticks());
    }

    /** Leftmost inked column of the sticker's first line. */
    private static int firstLineLeft(TextSticker sticker) {
        // Draws the sticker alone into a bitmap of its own size, then scans column by column from
        // the left through the top half only, where the first line lies; returns -1 if no pixel
        // there has alpha above 128.
        Bitmap bm = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.drawContent(new Canvas(bm));
        for (int x = 0; x < bm.getWidth(); x++) {
            for (int y = 0; y < bm.getHeight() / 2; y++) {
                if (Color.alpha(bm.getPixel(x, y)) > 128) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void alignButtonsRealignCurrentText() {
        start();
        TextSticker sticker = addText();
        // A one-letter first line over a long second line: the long line sets the width and the
        // short one moves with the alignment.
        sticker.setText("i\niiiiiiiiiiiiiiiiiiii");
        sticker.refresh();
        int w = sticker.getWidth();
        activity.findViewById(R.id.layout_align_left).performClick();
        // Left must start in the first quarter, centre between one and three quarters, right past
        // three quarters.
        assertTrue(firstLineLeft(sticker) < w / 4);
        activity.findViewById(R.id.layout_align_center).performClick();
        int centre = firstLineLeft(sticker);
        assertTrue(centre > w / 4 && centre < w * 3 / 4);
        activity.findViewById(R.id.layout_align_right).performClick();
        assertTrue(firstLineLeft(sticker) > w * 3 / 4);
    }

    @Test
    public void textStickerDragsZoomsAndRotatesByTouch() {
        start();
        TextSticker sticker = addText();
        float[] c = sticker.getCenter();
        // Drag from the centre by (-20, +30); the centre must follow to within half a pixel.
        drag(frame, c[0], c[1], c[0] - 20, c[1] + 30, 0);
        float[] moved = sticker.getCenter();
        assertEquals(c[0] - 20, moved[0], 0.5f);
        assertEquals(c[1] + 30, moved[1], 0.5f);

        // The bottom-right control, turned a quarter about the centre and pulled half as far again.
        float[] k = sticker.getCorners();
        // (dx, dy) is the bottom-right control's offset from the centre. Turned a quarter it
        // becomes (-dy, dx), and 1.5 times that is the target: an offset of (50, 20) goes to (-30,
        // 75).
        float dx = k[4] - moved[0];
        float dy = k[5] - moved[1];
        float width = sticker.getBounds().width();
        drag(frame, k[4], k[5], moved[0] - 1.5f * dy, moved[1] + 1.5f * dx, 1000);
        // After a 90° turn the axis-aligned bounds are upright, so their height equals the old
        // width times 1.5, within 1 px; the centre's x must not move.
        assertEquals(90, sticker.getAngle(), 0.5f);
        assertEquals(1.5f * width, sticker.getBounds().height(), 1);
        assertEquals(moved[0], sticker.getCenter()[0], 0.5f);
    }

    @Test
    public void rotatedStickerIsHitInsideItsTurnedBoxOnly() {
        start();
        TextSticker sticker = addText();
        // Cleared so that the touch below has to select the sticker by hit-testing.
        textView.clearSelection();
        float[] c = sticker.getCenter();
        // 0.45 of the width stays inside the half-width, so the point below lies inside the
        // sticker.
        float half = sticker.getBounds().width() * 0.45f;
        // Turns the sticker's matrix directly, without touch; getBounds then gives the box around
        // the turned sticker.
        sticker.getMatrix().postRotate(45, c[0], c[1]);
        RectF bounds = sticker.getBounds();

        // The box corner lies inside getBounds but outside the turned sticker, so the touch must
        // not be consumed.
        assertFalse(touch(textView, MotionEvent.ACTION_DOWN, bounds.left + 3, bounds.top + 3, 0));
        // A point `half` along the 45° axis: with a width of 200, half is 90 and each offset is
        // about 63.6.
        assertTrue(touch(textView, MotionEvent.ACTION_DOWN, c[0] + half * 0.7071f, c[1] + half * 0.7071f, 10));
        assertSame(sticker, textView.getCurrentSticker());
    }

    @Test
    public void deleteControlRemovesOnlyTheCurrentStickerWhenShown() {
        start();
        TextSticker first = addText();
        float[] c = first.getCenter();
        drag(frame, c[0], c[1], c[0], c[1] - 100, 0);
        TextSticker second = addText();
        // k[0], k[1] is the corner the delete control sits on; the touches land 2 px inside it.
        float[] k = second.getCorners();

        textView.hideControls();
        touch(textView, MotionEvent.ACTION_DOWN, k[0] + 2, k[1] + 2, 1000);
        touch(textView, MotionEvent.ACTION_UP, k[0] + 2, k[1] + 2, 1010);
        // With the controls hidden, a tap on that corner must delete nothing.
        assertEquals(2, textView.getStickerCount());

        // A single ACTION_DOWN on the same spot, with no up, now removes the sticker and clears
        // the current one.
        touch(textView, MotionEvent.ACTION_DOWN, k[0] + 2, k[1] + 2, 2000);
        assertEquals(1, textView.getStickerCount());
        assertEquals(null, textView.getCurrentSticker());
        // Nothing is left at the first sticker's old centre, so the touch is not consumed; at its
        // moved centre it is hit and selected.
        assertFalse(touch(textView, MotionEvent.ACTION_DOWN, c[0], c[1], 3000));
        assertTrue(touch(textView, MotionEvent.ACTION_DOWN, c[0], c[1] - 100, 4000));
        assertSame(first, textView.getCurrentSticker());
    }

    @Test
    public void stickerDialogTabsShowTheirSetsAndACellAddsADraggableSticker() {
        start();
        activity.findViewById(R.id.sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridview);
        // The grid opens with 55 cells, the same count as the People tab.
        assertEquals(55, grid.getAdapter().getCount());
        int[] tabs = {R.id.llLove, R.id.llLight, R.id.llFood, R.id.llNature, R.id.llActivity, R.id.llPeople};
        int[] counts = {20, 25, 25, 15, 20, 55};
        for (int i = 0; i < tabs.length; i++) {
            dialog.findViewById(tabs[i]).performClick();
            assertEquals(counts[i], grid.getAdapter().getCount());
        }
        // Lets the grid lay out its children so getChildAt(3) exists.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertFalse(dialog.isShowing());

        StickerViewTextnew stickers = activity.findViewById(R.id.mStickerview);
        assertEquals(1, stickers.getStickerCount());
        // The test expects the new sticker at the frame's centre, so a drag starting there moves
        // it 40 px to the right.
        float cx = frame.getWidth() / 2f;
        float cy = frame.getHeight() / 2f;
        drag(frame, cx, cy, cx + 40, cy + 10, 0);
        assertEquals(cx + 40, stickers.getCurrentSticker().getCenter()[0], 0.5f);
    }

    @Test
    public void savedPictureHasTheStickerButNoSelectionHandles() {
        start();
        addText();
        activity.findViewById(R.id.save).performClick();
        // Filled by the save click.
        Bitmap out = AppConfig.resultBitmap;
        int handles = 0;
        int ink = 0;
        for (int x = 0; x < out.getWidth(); x++) {
            for (int y = 0; y < out.getHeight(); y++) {
                int p = out.getPixel(x, y);
                // Counts only exact pure red or blue pixels as handle colours and exact black as
                // text ink; blended edge pixels count as neither.
                if (p == Color.RED || p == Color.BLUE) {
                    handles++;
                } else if (p == Color.BLACK) {
                    ink++;
                }
            }
        }
        assertEquals(0, handles);
        assertTrue(ink > 0);
    }
}
