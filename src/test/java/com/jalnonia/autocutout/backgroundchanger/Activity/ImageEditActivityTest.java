/*
 * Drives ImageEditActivity under Robolectric, starting every test from the same 60×40 all-red
 * cut-out placed in AppConfig.editBitmap before the activity is built. Each test acts on the
 * screen through clicks, synthetic touch events or seek-bar progress, and uses settle to run any
 * queued main-looper work. It then reads the outcome back from view state, pixels, started intents
 * or toasts. Static collaborators (cropToContent, ColorAdjuster, FilterManager) are also checked
 * directly, without going through the screen. The save tests borrow
 * MyCreationTest.useDevicePictures so that the saved file can be shared through FileProvider.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.zomato.photofilters.imageprocessors.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import adjust.ColorAdjuster;
import config.AppConfig;
import filters.FilterItem;
import filters.FilterManager;
import presets.FilterPresets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    private ImageEditActivity activity;

    @Before
    public void openWithCutOut() {
        // The size and colour matter later: saveWritesThePngAndTheShareScreenSendsIt expects a
        // 60×40 PNG that is red at (30,20), so changing them here breaks that test.
        Bitmap cutOut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        // The shared static is assigned before buildActivity, so it is already in place when
        // setup() runs the creation lifecycle.
        AppConfig.editBitmap = cutOut;
        activity = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        settle();
    }

    /**
     * Advances the paused main looper by one second of clock time, which runs posted and delayed
     * work due within it. Tests call this after any action whose effect may be posted rather than
     * applied at once.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Assumes the view holds a BitmapDrawable; a null or different drawable makes the cast or
     * getBitmap fail. For an 8×8 bitmap the sampled point is (8/2, 8/2) = (4,4).
     */
    private static int centrePixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Coordinates come as x,y pairs, one pair per pointer. The event is built by
     * EraseActivityTest.ev and sent through dispatchTouchEvent, so the view's touch handling sees
     * it as real input.
     */
    private static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(EraseActivityTest.ev(action, xy));
    }

    /**
     * Sends a down/up pair at the row's centre, in the recycler's own coordinates, instead of
     * calling performClick on the row view. findViewHolderForAdapterPosition returns null for rows
     * that are not laid out, so only visible positions can be tapped.
     */
    private void tapRow(RecyclerView recycler, int position) {
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(recycler, MotionEvent.ACTION_DOWN, x, y);
        touch(recycler, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    @Test
    public void backgroundStripPicksGalleryNoneAndBuiltInBackgrounds() throws Exception {
        View strip = activity.findViewById(R.id.bg_background);
        // The background button toggles the strip: this click shows it, and the same click at the
        // end of the test hides it again.
        activity.findViewById(R.id.background).performClick();
        settle();
        assertEquals(View.VISIBLE, strip.getVisibility());
        RecyclerView recycler = activity.findViewById(R.id.bg_recycler);
        ImageView preview = activity.findViewById(R.id.bg_backImage);

        tapRow(recycler, 0);
        // Row 0 starts an activity for a result whose EXTRA_INTENT wraps a GET_CONTENT intent, as
        // a chooser does.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real 8×8 blue PNG is written so the result Uri points at a file that can be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered against the same request intent, so the activity's result
        // handling loads the picked file into the preview.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Color.BLUE, centrePixel(preview));

        // Row 1 clears the preview and disables cbBG.
        tapRow(recycler, 1);
        assertNull(preview.getDrawable());
        assertFalse(activity.findViewById(R.id.cbBG).isEnabled());

        // Row 2 loads the built-in background1 and enables cbBG again.
        tapRow(recycler, 2);
        Bitmap background1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.background1);
        assertEquals(background1.getPixel(4, 4), centrePixel(preview));
        assertTrue(activity.findViewById(R.id.cbBG).isEnabled());

        // After the next arrow scrolls the strip, the last visible position must be exactly 16.
        activity.findViewById(R.id.ivBgScrollNext).performClick();
        settle();
        assertEquals(16, ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition());

        activity.findViewById(R.id.background).performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void effectStripFiltersThePhoto() {
        activity.findViewById(R.id.effect).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_option_background).getVisibility());
        RecyclerView strip = activity.findViewById(R.id.recyclerfilter);
        // The strip lists four fewer entries than FilterPresets returns.
        assertEquals(FilterPresets.getFilters(activity).size() - 4, strip.getAdapter().getItemCount());

        // Position 0 must turn the photo grey, with equal red, green and blue at its centre.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        int mono = centrePixel(activity.findViewById(R.id.image1));
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
    }

    @Test
    public void adjustBarsSetTheColourFilterAndGoneRestoresTheOneFromEntry() {
        ImageView photo = activity.findViewById(R.id.image1);
        activity.findViewById(R.id.adjust).performClick();
        // Contrast set to 80 and confirmed with Done must leave a non-null colour filter on
        // image1.
        activity.findViewById(R.id.llAdjust_Contrant).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_constrnt)).setProgress(80);
        activity.findViewById(R.id.ivSingle_Done_Contrant).performClick();
        ColorFilter contrast = photo.getColorFilter();
        assertTrue(contrast != null);

        // Moving brightness changes the filter live. Gone must then restore the very instance that
        // was active when the panel opened (assertSame), not merely an equal one.
        activity.findViewById(R.id.llAdjust_Brightness).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_brightness)).setProgress(90);
        assertNotEquals(contrast, photo.getColorFilter());
        activity.findViewById(R.id.ivSingle_Gone_Brightness).performClick();
        assertSame(contrast, photo.getColorFilter());

        // For hue, the filter set live by the bar is the same instance that Done keeps.
        activity.findViewById(R.id.llAdjust_Hue).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_hue)).setProgress(10);
        ColorFilter hue = photo.getColorFilter();
        activity.findViewById(R.id.ivSingle_Done_Hue).performClick();
        assertSame(hue, photo.getColorFilter());
        assertNotEquals(contrast, hue);
    }

    @Test
    public void oneFingerDragsTheCutOutAndTwoFingersScaleAndRotateIt() {
        View frame = activity.findViewById(R.id.ffll);
        // One pointer dragged from (10,10) to (40,30) moves the frame by (40-10, 30-10) = (30,20).
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 40, 30);
        touch(frame, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(30f, frame.getTranslationX(), 0.01f);
        assertEquals(20f, frame.getTranslationY(), 0.01f);

        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        // The pointer index 1 sits in the action's index bits. The two pointers start at (10,10)
        // and (60,10), a horizontal span of 50. The second then moves to (10,110), a vertical span
        // of 100: 100/50 gives scale 2, and the turn from 0° to 90° gives the rotation.
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 60, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 10, 10, 10, 110);
        assertEquals(2f, frame.getScaleX(), 0.01f);
        assertEquals(90f, frame.getRotation(), 0.01f);
    }

    @Test
    public void saveWritesThePngAndTheShareScreenSendsIt() throws Exception {
        // Pictures is placed inside external storage and FileProvider's cached roots are cleared,
        // so a share Uri can be built for the saved file.
        MyCreationTest.useDevicePictures();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.folderName);
        activity.findViewById(R.id.save).performClick();
        // AppConfig.filePath is read right after the click without settling, so the save must
        // complete within the click.
        File saved = new File(AppConfig.filePath);
        assertEquals(folder, saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(60, png.getWidth());
        assertEquals(40, png.getHeight());
        assertEquals(Color.RED, png.getPixel(30, 20));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActShareImage.class.getName(), next.getComponent().getClassName());

        // The share screen is built from the intent that save started, and it must show the same
        // bitmap object held in AppConfig.resultBitmap.
        ActShareImage share = Robolectric.buildActivity(ActShareImage.class, next).setup().get();
        assertSame(AppConfig.resultBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivShareResult)).getDrawable()).getBitmap());
        share.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser. Its inner send intent streams a FileProvider Uri whose path ends
        // in the folder name and the saved file's name.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AppConfig.fileProviderAuthority, stream.getAuthority());
        assertTrue(stream.getPath().endsWith(AppConfig.folderName + "/" + saved.getName()));
    }

    @Test
    public void failedSaveStaysOnTheEditor() throws Exception {
        MyCreationTest.useDevicePictures();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the folder belongs makes the write fail.
        new File(pictures, AppConfig.folderName).createNewFile();
        // When the write fails, the click must start no activity and must show the failure toast
        // instead.
        activity.findViewById(R.id.save).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndYesLeaves() {
        // Back opens a confirmation dialog. Its positive button must leave the activity finishing
        // once queued work has run.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropToContentKeepsEveryNonEmptyPixelAndAnEmptyBitmapWhole() {
        // The non-transparent pixels at (2,3) and (6,5) bound x 2..6 and y 3..5. That gives width
        // 6-2+1 = 5 and height 5-3+1 = 3, and (2,3) becomes (0,0).
        Bitmap capture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        capture.setPixel(2, 3, Color.WHITE);
        capture.setPixel(6, 5, Color.BLUE);
        Bitmap cropped = ImageEditActivity.cropToContent(capture);
        assertEquals(5, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.WHITE, cropped.getPixel(0, 0));

        // A bitmap with no non-transparent pixel comes back at its full 7×4 size rather than
        // empty.
        Bitmap empty = Bitmap.createBitmap(7, 4, Bitmap.Config.ARGB_8888);
        assertEquals(7, ImageEditActivity.cropToContent(empty).getWidth());
        assertEquals(4, ImageEditActivity.cropToContent(empty).getHeight());
    }

    @Test
    public void colorAdjusterChangesNothingAtZero() {
        int colour = Color.rgb(200, 120, 40);
        // With all four parameters at 0 the filter must pass each channel through within a
        // rounding error of 1. A fourth parameter of 25 must change the colour.
        int same = drawThrough(ColorAdjuster.createColorFilter(0, 0, 0, 0), colour);
        assertEquals(Color.red(colour), Color.red(same), 1);
        assertEquals(Color.green(colour), Color.green(same), 1);
        assertEquals(Color.blue(colour), Color.blue(same), 1);
        assertNotEquals(colour, drawThrough(ColorAdjuster.createColorFilter(0, 0, 0, 25), colour));
    }

    /**
     * drawPaint fills the whole fresh 1×1 canvas, so its only pixel holds the colour as the filter
     * transformed it.
     */
    private static int drawThrough(ColorFilter filter, int colour) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setColorFilter(filter);
        new Canvas(pixel).drawPaint(paint);
        return pixel.getPixel(0, 0);
    }

    @Test
    public void filterManagerFiltersACopyOfTheSharedThumbnail() {
        Bitmap thumb = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        List<Filter> presets = FilterPresets.getFilters(activity);
        // Items are kept by FilterManager across static calls, so it is cleared first and only the
        // two items added below get processed.
        FilterManager.clear();
        for (int i = 0; i < 2; i++) {
            FilterItem item = new FilterItem();
            // Both items share one red thumbnail. After processing, the original must still be red
            // and the two results must differ.
            item.image = thumb;
            item.filter = presets.get(i);
            FilterManager.addItem(item);
        }
        List<FilterItem> items = FilterManager.processItems(activity);
        assertEquals(2, items.size());
        assertEquals(Color.RED, thumb.getPixel(0, 0));
        assertNotEquals(items.get(0).image.getPixel(0, 0), items.get(1).image.getPixel(0, 0));
        // This check runs last, so any change processFilter makes to thumb here cannot affect the
        // earlier check on the original.
        assertEquals(presets.get(1).processFilter(thumb).getPixel(0, 0), items.get(1).image.getPixel(0, 0));
    }
}
